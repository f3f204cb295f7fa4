/*
 * Identifies one stored user entry by library type, table name and entry key. Equality and hashing
 * compare all three fields through Objects, so null fields are allowed, and the same entry key in
 * two tables gives two distinct ids.
 */
package com.pb.spectrum.matching.tablemgt.config;

import java.io.Serializable;
import java.util.Objects;

/**
 * Composite id of a stored user entry: library type, table name and entry key.
 */
public class Key implements Serializable {

    private String type;

    private String table;

    private String key;

    public Key(String type, String table, String key) {
        this.type = type;
        this.table = table;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Key)) {
            return false;
        }
        Key that = (Key) other;
        return Objects.equals(type, that.type) && Objects.equals(table, that.table) && Objects.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, table, key);
    }

    @Override
    public String toString() {
        // Renders as type/table/key, for example Standardization/Suffixes/AVENUE, which
        // KeyValuePair.toString then follows with =value.
        return type + "/" + table + "/" + key;
    }
}
