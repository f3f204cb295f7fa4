package com.pb.spectrum.matching.library;

/**
 * Library types.
 * 
 * Columns:
 * <ul>
 * <li>Library type
 * <li>Entry field 1 label
 * <li>Entry field 2 label
 * </ul>
 */
public interface LibraryTypes {
    /**
     * Each entry pairs a library type name with the labels of its entry fields, in column order.
     */
    LibraryInfo[] LIBRARY_TYPES = {
        new LibraryInfo("Standardization", new String [] { "lookup", "replacement" }),
        new LibraryInfo("AdvTransformer", new String [] { "value" }),
        new LibraryInfo("OpenParser", new String [] { "value" })
    };
}
