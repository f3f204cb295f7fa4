/*
 * Stores the table of contents for one library type through a persistence provider. It translates
 * between the public TableOfContentsEntry and key types and the persisted TableOfContentsEntity
 * and key. Lookups and removals build the entity key from the fixed type and the given name, so
 * names are unique only within a type. The provider's persist call both adds new entities and
 * saves changed ones. Null converts to null in both directions, so a missing entity surfaces as
 * null from getEntry and getLastModified.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntry;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntryKey;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EntityManagerTableOfContents implements TableOfContents {

    private String type;
    private TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider;

    public EntityManagerTableOfContents(String libraryType, TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider) {
        this.type = libraryType;
        this.tableOfContentsConfigurationProvider = tableOfContentsConfigurationProvider;
    }

    public void addEntry(TableOfContentsEntry entry) throws TableManagementException {
        // The key is converted from the entry's own type, not this.type, so an entry built with
        // another type is stored under that type.
        TableOfContentsEntity entity = convertTableOfContents(entry);
        addEntity(entity);
    }

    private void addEntity(TableOfContentsEntity entity) {
        tableOfContentsConfigurationProvider.persist(entity);
    }

    public void removeEntry(String name) throws TableManagementException {
        removeEntity(name);
    }

    private void removeEntity(String name) {
        // Only the entity for this type and name is removed. Key-value pairs of the table are left
        // to the caller.
        this.tableOfContentsConfigurationProvider.remove(new TableOfContentsEntityKey(this.type, name));
    }

    public Collection<String> getEntryNames() throws TableManagementException {
        return getEntityNames();
    }

    private Collection<String> getEntityNames() {
        // The HashSet drops duplicate names and gives no order. Null entities from the provider
        // are skipped.
        Set<String> names = new HashSet<String>();
        Collection<TableOfContentsEntity> entries = this.tableOfContentsConfigurationProvider.getEntities(this.type);

        for (TableOfContentsEntity entry : entries) {
            if (entry != null) {
                names.add(entry.getKey().getName());
            }
        }

        return names;
    }

    public Collection<TableOfContentsEntry> getEntries() throws TableManagementException {
        Collection<TableOfContentsEntity> entities = this.tableOfContentsConfigurationProvider.getEntities(this.type);
        List<TableOfContentsEntry> entries = new ArrayList<TableOfContentsEntry>();

        // Unlike getEntityNames, this loop does not skip null entities. Converting a null entity
        // gives null, so it becomes a null element in the list.
        for (TableOfContentsEntity entity : entities) {
            entries.add(convertTableOfContents(entity));
        }

        return entries;
    }

    public TableOfContentsEntry getEntry(String name) throws TableManagementException {
        TableOfContentsEntity entity = getEntity(name);
        return convertTableOfContents(entity);
    }

    private TableOfContentsEntity getEntity(String name) {
        return this.tableOfContentsConfigurationProvider.find(new TableOfContentsEntityKey(this.type, name));
    }

    public boolean entryExists(String name) throws TableManagementException {
        return getEntity(name) != null;
    }

    /**
     * An existing entity gets the new date and is persisted again. For an unknown name, a new
     * entity with a null base name is created. From then on, getLastModified is non-null and
     * iteration over that name is no longer empty.
     */
    public void setLastModified(String name, Date toDate) throws TableManagementException {
        TableOfContentsEntity entity = getEntity(name);

        if (entity != null) {
            entity.setLastModified(toDate);
        } else {
            entity = new TableOfContentsEntity(new TableOfContentsEntityKey(this.type, name), null, toDate);
        }

        addEntity(entity);
    }

    public Date getLastModified(String name) throws TableManagementException {
        TableOfContentsEntity entry = getEntity(name);
        return entry != null ? entry.getLastModified() : null;
    }

    private TableOfContentsEntity convertTableOfContents(TableOfContentsEntry entry) {
        if (entry == null) {
            return null;
        }
        TableOfContentsEntityKey key = convertTableOfContentsKey(entry.getKey());
        // The three-argument constructor keeps the entry's date as given, even when it is null.
        // The two-argument form would stamp the current time instead.
        return new TableOfContentsEntity(key, entry.getBaseDictionaryName(), entry.getLastModified());
    }

    private TableOfContentsEntry convertTableOfContents(TableOfContentsEntity entity) {
        if (entity == null) {
            return null;
        }
        TableOfContentsEntryKey key = convertTableOfContentsKey(entity.getKey());
        return new TableOfContentsEntry(key, entity.getBaseDictionaryName(), entity.getLastModified());
    }

    private TableOfContentsEntryKey convertTableOfContentsKey(TableOfContentsEntityKey key) {
        if (key == null) {
            return null;
        }
        return new TableOfContentsEntryKey(key.getType(), key.getName());
    }

    private TableOfContentsEntityKey convertTableOfContentsKey(TableOfContentsEntryKey key) {
        if (key == null) {
            return null;
        }
        return new TableOfContentsEntityKey(key.getType(), key.getName());
    }
}
