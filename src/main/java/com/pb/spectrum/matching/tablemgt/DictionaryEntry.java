package com.pb.spectrum.matching.tablemgt;

/**
 * A key and its value in a dictionary.
 */
public class DictionaryEntry {
    public String key;
    public String value;

    public DictionaryEntry() {
    }

    public DictionaryEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
