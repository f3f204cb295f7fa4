package com.pb.spectrum.matching.tablemgt;

import java.io.Serializable;

/**
 * A dictionary event that applies to a single dictionary. The event can
 * optionally apply to a specific library type.
 * 
 */
public abstract class BaseDictionaryEvent implements Serializable {
    /**
     * May be null when the event is not tied to a specific library type.
     */
    private String libraryType;
    private String dictionaryName;

    /**
     * Leaves both names null until the setters are called.
     */
    public BaseDictionaryEvent() {
    }

    public BaseDictionaryEvent(String libraryType, String dictionaryName) {
        setLibraryType(libraryType);
        setDictionaryName(dictionaryName);
    }

    /**
     * @return the name of the library type the event applies to.
     */
    public String getLibraryType() {
        return libraryType;
    }

    public void setLibraryType(String libraryType) {
        this.libraryType = libraryType;
    }

    /**
     * @return the name of the dictionary the event applies to.
     */
    public String getDictionaryName() {
        return dictionaryName;
    }

    public void setDictionaryName(String dictionaryName) {
        this.dictionaryName = dictionaryName;
    }
}
