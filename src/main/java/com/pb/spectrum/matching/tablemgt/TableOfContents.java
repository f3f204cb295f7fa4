package com.pb.spectrum.matching.tablemgt;

import java.util.Collection;
import java.util.Date;

/**
 * Interface that defines operation that allow the caller to access
 * information about the data store.
 * 
 */
public interface TableOfContents {

    /**
     * Adds the entry to the data store's table of contents.
     * 
     * @param entry
     *            The entry information that is being added.
     */
    void addEntry(TableOfContentsEntry entry) throws TableManagementException;

    /**
     * Removes the entry from the data store's table of contents.
     * 
     * @param name
     *            The name of the entry to remove.
     */
    void removeEntry(String name) throws TableManagementException;

    /**
     * @returns the collection of names for entries in the table of contents.
     */
    Collection<String> getEntryNames() throws TableManagementException;

    /**
     * @returns the collection of entries in the table of contents.
     */
    Collection<TableOfContentsEntry> getEntries()
            throws TableManagementException;

    /**
     * @returns the entry information for a given dictionary.
     * @param name
     *            The dictionary name to retrieve.
     */
    TableOfContentsEntry getEntry(String name) throws TableManagementException;

    /**
     * Tests if a given entry name currently exists in the data store's table of
     * contents.
     * 
     * @param name
     *            The entry name to test for.
     */
    boolean entryExists(String name) throws TableManagementException;

    /**
     * Set the last modified date for a given entry.
     * 
     * @param name
     *            The name of the entry to update the last modified date on.
     */
    void setLastModified(String name, Date lastModified)
            throws TableManagementException;

    /**
     * Get the last modified date for a given entry.
     * 
     * @param name
     *            The name of the entry to retrieve last modified date on.
     */
    Date getLastModified(String name) throws TableManagementException;
}
