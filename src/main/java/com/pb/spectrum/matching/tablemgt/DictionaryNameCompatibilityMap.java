package com.pb.spectrum.matching.tablemgt;

/**
 * Maps the name used to retrieve a dictionary to the name it is stored under.
 * 
 */
public interface DictionaryNameCompatibilityMap {
    /**
     * @return the name used to store the given dictionary name.
     * @param name
     *            The name used to retrieve a dictionary.
     */
    String getName(String name);
}
