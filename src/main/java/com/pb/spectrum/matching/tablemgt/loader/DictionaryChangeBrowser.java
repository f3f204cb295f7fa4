package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.DictionaryChange;

import java.io.IOException;

/**
 * Represents a class that can browse over the changes to a given dictionary
 * <p/>
 * This class is similar to the Java Iterator class. However we did not want an
 * Iterator that allows any editing of the underlying data.
 */
public interface DictionaryChangeBrowser {
    /**
     * Fills the caller's object in place and returns false once no changes remain.
     */
    public boolean nextEntry(DictionaryChange entry) throws IOException;
}
