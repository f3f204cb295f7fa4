package com.pb.spectrum.matching.tablemgt;

/**
 * Looks up the value stored under a key.
 */
public interface ValueLookup {
    String get(String key) throws TableManagementException;
}
