package com.pb.spectrum.matching.library;

/**
 * A library type and the labels of its entry fields, in column order.
 */
public class LibraryInfo {
    private String libraryType;
    private String[] fieldLabels;

    public LibraryInfo(String libraryType, String[] fieldLabels) {
        this.libraryType = libraryType;
        this.fieldLabels = fieldLabels;
    }

    public String getLibraryType() {
        return libraryType;
    }

    public String[] getFieldLabels() {
        return fieldLabels;
    }
}
