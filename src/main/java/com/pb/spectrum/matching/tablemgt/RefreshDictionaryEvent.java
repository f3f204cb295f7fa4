package com.pb.spectrum.matching.tablemgt;

/**
 * Dictionary change event that requests a refresh of the data for the
 * specified dictionary.
 * 
 */
public class RefreshDictionaryEvent extends BaseDictionaryEvent {
    public RefreshDictionaryEvent() {
    }

    /**
     * Both names are passed unchanged to BaseDictionaryEvent, and libraryType may be left null.
     */
    public RefreshDictionaryEvent(String libraryType, String dictionaryName) {
        super(libraryType, dictionaryName);
    }
}
