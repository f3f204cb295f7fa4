package com.pb.spectrum.matching.tablemgt;

/**
 * Dictionary change event that requests deletion of the specified dictionary.
 * 
 */
public class DeleteDictionaryEvent extends BaseDictionaryEvent {
    public DeleteDictionaryEvent() {
    }

    /**
     * Both names are passed unchanged to BaseDictionaryEvent, and libraryType is optional.
     */
    public DeleteDictionaryEvent(String libraryType,
            String dictionaryName) {
        super(libraryType, dictionaryName);
    }
}
