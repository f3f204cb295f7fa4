/*
 * Adds creation of a named dictionary of a given library type to table management data.
 */
package com.pb.spectrum.matching.tablemgt;

public interface TableManagementDataFactory extends TableManagementData {
    void createData(String libraryType, String name)
            throws TableManagementException;
}
