package com.pb.spectrum.matching.tablemgt;

import java.io.Serializable;

/**
 * Identifies a table of contents entry by library type and dictionary name.
 */
public class TableOfContentsEntryKey implements Serializable {
    private String type;
    private String name;

    public TableOfContentsEntryKey(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
