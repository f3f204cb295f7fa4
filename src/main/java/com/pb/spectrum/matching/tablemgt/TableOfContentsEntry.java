package com.pb.spectrum.matching.tablemgt;

import java.io.Serializable;
import java.util.Date;

/**
 * The data object used to define an entry in a data store's table of contents.
 * 
 */
public class TableOfContentsEntry implements Serializable {
    private TableOfContentsEntryKey key;
    private String baseDictionaryName;
    private Date lastModified;

    /**
     * Leaves key, base dictionary name and last modified date all null.
     */
    public TableOfContentsEntry() {
    }

    public TableOfContentsEntry(TableOfContentsEntryKey key,
            String baseDictionaryName, Date lastModified) {
        this.key = key;
        this.baseDictionaryName = baseDictionaryName;
        // The caller's Date object is kept as given, so later changes to it show up in this entry.
        setLastModified(lastModified);
    }

    /**
     * The last modified date is the construction time of the entry.
     */
    public TableOfContentsEntry(TableOfContentsEntryKey key,
            String baseDictionaryName) {
        // last modified defaults to "now"
        this(key, baseDictionaryName, new Date());
    }

    /**
     * The base dictionary name stays null and the last modified date is the construction time.
     */
    public TableOfContentsEntry(TableOfContentsEntryKey key) {
        // base dictionary name defaults to null
        this(key, null);
    }

    /**
     * @return contains the type and name for a table of contents entry.
     */
    public TableOfContentsEntryKey getKey() {
        return key;
    }

    /**
     * Get the name of the dictionary that this data is derived from.
     * @return the base dictionary name.
     */
    public String getBaseDictionaryName() {
        return baseDictionaryName;
    }

    /**
     * @return the date of the last modification.
     */
    public Date getLastModified() {
        // Returns the stored Date itself, so changing it changes this entry.
        return lastModified;
    }

    /**
     * Set the date of the last modification.
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
