/*
 * Adds writes to a table view. put stores and remove deletes one pair in the shared key-value
 * provider, under the table's type, name and upper-cased key, so the same case folding applies as
 * in the superclass reads.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.config.Key;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePair;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationProvider;

public class EntityManagerWritableData extends EntityManagerReadableData implements WritableTableManagementData {

    public EntityManagerWritableData(String type,
        String name,
        TableOfContents toc,
        KeyValuePairConfigurationProvider keyValuePairConfigurationProvider) {
        super(type, name, toc, keyValuePairConfigurationProvider);
    }

    /**
     * Reads the previous value before persisting and returns it, or null when it is absent or
     * stored as null. For example, put("abc","1") followed by put("ABC","2") returns "1". The
     * table of contents is not touched here. A null value is persisted like any other value.
     */
    public String put(String key, String value) throws TableManagementException {

        if (key == null) {
            throw new IllegalArgumentException("Cannot have a null key");
        }

        String upperCaseKey = key.toUpperCase();
        String existing = this.get(upperCaseKey);
        this.keyValuePairConfigurationProvider.persist(
            new KeyValuePair(
                new Key(this.getType(), this.getName(), upperCaseKey),
                value)
        );

        return existing;
    }

    public void remove(String key) throws TableManagementException {
        // A null key is ignored here, whereas put rejects it.
        if (key != null) {
            String upperCaseKey = key.toUpperCase();
            this.keyValuePairConfigurationProvider.remove(
                new Key(this.getType(), this.getName(), upperCaseKey)
            );
        }
    }
}
