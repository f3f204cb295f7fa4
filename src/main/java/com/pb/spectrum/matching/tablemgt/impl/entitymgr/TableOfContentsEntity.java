/*
 * Persisted table-of-contents record, stored as the node entity "table_mgt_TOC". It is identified
 * by a TableOfContentsEntityKey and carries a base dictionary name and a last-modified date.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;
import java.util.Date;

@NodeEntity(name = "table_mgt_TOC")
public class TableOfContentsEntity implements Serializable {

    @Id
    private TableOfContentsEntityKey key;

    @Property
    private String baseDictionaryName;

    @Property
    private Date lastModified;

    /**
     * Leaves every field null.
     */
    public TableOfContentsEntity() {
    }

    public TableOfContentsEntity(TableOfContentsEntityKey key, String baseDictionaryName, Date lastModified) {
        this.key = key;
        this.baseDictionaryName = baseDictionaryName;
        // A null date is stored as given. Only the shorter constructors supply the current time.
        setLastModified(lastModified);
    }

    public TableOfContentsEntity(TableOfContentsEntityKey key, String baseDictionaryName) {
        // Stamps the current time, so the key-only form below gives a null base name and the
        // current date.
        this(key, baseDictionaryName, new Date());
    }

    public TableOfContentsEntity(TableOfContentsEntityKey key) {
        this(key, null);
    }

    public TableOfContentsEntityKey getKey() {
        return key;
    }

    public String getBaseDictionaryName() {
        return baseDictionaryName;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

}
