/*
 * Wraps a DictionaryConfiguration so a cache refresh can pull its entries; each getIterator call
 * asks the configuration for a new iterator through listEntries, so repeated refreshes each start
 * from the first entry.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.DictionaryConfiguration;

/**
 * Reads the dictionary entries from the dictionary configuration
 * it was created with.
 */
public class DictionaryReader {
    private DictionaryConfiguration dictionary;

    DictionaryReader(DictionaryConfiguration dictionary) {
        this.dictionary = dictionary;
    }

    CloseableIterator<DictionaryEntry> getIterator() throws TableManagementException {
        return dictionary.listEntries();
    }
}
