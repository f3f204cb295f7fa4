package com.pb.spectrum.matching.tablemgt.loader;

import java.io.IOException;

/**
 * Insert data with different parsing strategies. We use this instead of overloading
 * so we can pass the strategy to the dictionary loader and have it use the correct
 * format when putting data in to the dictionary.
 */
public interface AddEntryStrategy {
    /**
     * Perform the dictionary addition.
     */
    void addEntry(Dictionary dictionary, String key, String value) throws IOException;
}
