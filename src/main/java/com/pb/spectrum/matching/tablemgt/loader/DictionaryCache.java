/*
 * Contract for a dictionary lookup: get returns a key's value, and refresh repopulates from a
 * reader and returns the count loaded.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.util.Date;

/**
 * The interface required for different DictionaryCache implementations
 */
public interface DictionaryCache {
    public String get(String key);
    public long refresh(Date lastModified, Date lastUpdated, DictionaryReader reader) throws TableManagementException;


}
