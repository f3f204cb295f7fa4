package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

/**
 * This is a declaratory exception thrown where tables are missing that are
 * required for proper operation of the Table Management component.
 * It is up to calling code to handle this as desired.
 */
@SuppressWarnings("serial")
public class TableMissingException extends TableManagementException {


}
