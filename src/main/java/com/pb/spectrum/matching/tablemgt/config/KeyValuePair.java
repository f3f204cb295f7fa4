package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

/**
 * Stored user entry of a dictionary. A null value hides the base entry of the same key.
 */
@NodeEntity(name = "table_mgt_KVP")
public class KeyValuePair implements Serializable {

    @Id
    private Key key;

    @Property
    private String value;

    public KeyValuePair(Key key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * @return the entry key within its table.
     */
    public String getKey() {
        return key.getKey();
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
