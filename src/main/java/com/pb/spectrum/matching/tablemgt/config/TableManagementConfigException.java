/*
 * Configuration-specific TableManagementException whose four constructors hand an optional message
 * and cause straight to the superclass.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

public class TableManagementConfigException  extends TableManagementException {
	public TableManagementConfigException() {
		super();
	}
	
	public TableManagementConfigException(String message) {
		super(message);
	}
	
	public TableManagementConfigException(Throwable cause) {
		super(cause);
	}
	
	public TableManagementConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
