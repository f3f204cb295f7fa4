package com.pb.spectrum.matching.tablemgt;

/**
 * Stores a dictionary entry update where the original value is being updated.
 * 
 */
public class DictionaryChange extends DictionaryEntry {
    /**
     * The value before the update, while the inherited value holds the new one.
     */
    public String originalValue;

    public DictionaryChange() {
    }

    public DictionaryChange(String key, String value, String originalValue) {
        super(key, value);
        this.originalValue = originalValue;
    }
}
