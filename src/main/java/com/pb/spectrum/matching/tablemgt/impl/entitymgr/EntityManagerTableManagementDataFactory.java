/*
 * Creates, hands out and removes named tables for one library type. Every view shares a single
 * table of contents and key-value provider. A table counts as created once the table of contents
 * holds an entry for its name. The readable and writable views hold only the type, the name and
 * these shared objects, so each call on them goes to the providers. removeData deletes the table's
 * pairs before its entry.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntry;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntryKey;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationProvider;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationProvider;

import org.springframework.transaction.annotation.Transactional;

public class EntityManagerTableManagementDataFactory {

    private KeyValuePairConfigurationProvider keyValuePairConfigurationProvider;
    private TableOfContents toc;
    private String libraryType;

    public EntityManagerTableManagementDataFactory(
        String libraryType,
        KeyValuePairConfigurationProvider keyValuePairConfigurationProvider,
        TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider) {
        this.libraryType = libraryType;
        this.keyValuePairConfigurationProvider = keyValuePairConfigurationProvider;
        // The table of contents is built with the same library type, so every name is looked up
        // within that type.
        this.toc = new EntityManagerTableOfContents(libraryType, tableOfContentsConfigurationProvider);
    }

    /**
     * An existing entry is left as it is, so a second call with a different base name keeps the
     * first base name.
     */
    @Transactional
    public void createData(String name, String baseName) throws TableManagementException {
        if (this.toc.getEntry(name) == null) {
            this.toc.addEntry(
                new TableOfContentsEntry(
                    new TableOfContentsEntryKey(this.libraryType, name),
                    baseName));
        }
    }

    public ReadableTableManagementData getReadableData(String name, boolean create) throws TableManagementException {
        // When create is true, the table is registered with its own name as its base name.
        if (create) {
            createData(name, name);
        }

        // The view is built whether or not an entry exists. Without an entry, its iteration is
        // empty.
        return new EntityManagerReadableData(this.libraryType, name, this.toc, this.keyValuePairConfigurationProvider);
    }

    public WritableTableManagementData getWritableData(String name, boolean create) throws TableManagementException {
        if (create) {
            createData(name, name);
        }

        return new EntityManagerWritableData(this.libraryType, name, this.toc, this.keyValuePairConfigurationProvider);
    }

    /**
     * When called through a Spring transactional proxy, both deletions commit or roll back
     * together.
     */
    @Transactional
    public void removeData(String name) throws TableManagementException {
        this.keyValuePairConfigurationProvider.remove(this.libraryType, name);
        this.toc.removeEntry(name);
    }

    public TableOfContents getTableOfContents() throws TableManagementException {
        return this.toc;
    }
}
