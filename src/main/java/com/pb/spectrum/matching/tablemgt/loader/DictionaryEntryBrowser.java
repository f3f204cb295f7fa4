package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;

import java.io.IOException;

/**
 * Represents a class that can browse over all the entries of a dictionary by key.
 * <p/>
 * This class is similar to the Java Iterator class. However we did not want an
 * Iterator that allows any editing of the underlying data.
 */
public interface DictionaryEntryBrowser {
    /**
     * Fills the caller's object in place and returns false after the last entry.
     */
    public boolean nextEntry(DictionaryEntry entry) throws IOException;
}
