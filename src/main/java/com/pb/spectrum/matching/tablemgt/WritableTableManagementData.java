package com.pb.spectrum.matching.tablemgt;

/**
 * Interface that defines the operations that are supported for writing data to 
 * a data store. 
 *
 */
public interface WritableTableManagementData extends ReadableTableManagementData {
    /**
     * Associates the specified value with the specified key. If the
     * data store previously contained a mapping for this key, the prior value
     * is replaced.
     * 
     * @param key
     *            key with which the specified value is to be associated
     * @param value
     *            value to be associated with the specified key
     * @return previous value associated with specified key, or null if there
     *         was no mapping for key.
     */
    String put(String key, String value) throws TableManagementException;

    /**
     * Removes a single entry from the data store based on the given key.
     */
    void remove(String name) throws TableManagementException;
}
