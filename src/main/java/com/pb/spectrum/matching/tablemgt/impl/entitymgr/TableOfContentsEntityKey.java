/*
 * Serves as the composite id of one stored table-of-contents row, pairing a library type with a
 * table name. equals and hashCode both go through Objects over the two fields, so a null part is
 * allowed and matches only null.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite id of a stored table-of-contents row: library type and table name.
 */
public class TableOfContentsEntityKey implements Serializable {

    private String type;

    private String name;

    public TableOfContentsEntityKey(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TableOfContentsEntityKey)) {
            return false;
        }
        TableOfContentsEntityKey that = (TableOfContentsEntityKey) other;
        // Both fields must match exactly, so names that differ only in case give different rows.
        return Objects.equals(type, that.type) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }
}
