/*
 * Keeps a persistent map from table name to last-modified time in milliseconds, held in a JDBM
 * B-tree stored under a fixed name in the given record manager. The constructor opens or creates
 * the tree, then stamps each entry lacking a Long timestamp with the current time. setLastModified
 * replaces the value and commits at once. getLastModified reports -1 for an absent or non-Long
 * value.
 */
package com.pb.spectrum.matching.tablemgt.impl;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jdbm.RecordManager;
import jdbm.btree.BTree;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

public class TableOfContents {

    /**
     * Fixed record name, so instances on the same record manager share one tree.
     */
    private static final String TOC_NAME = "__CDQ_TOC_BTREE__";

    private BTree tocBTree;
    private RecordManager recordManager;

    public TableOfContents(final RecordManager recMan) throws TableManagementException {
        try {
            this.recordManager = recMan;
            this.tocBTree = BTreeUtil.getBTree(recMan, TOC_NAME);

            // Created only when lookup returns null, so reopening keeps the existing entries.
            if (this.tocBTree == null) {
                this.tocBTree = BTreeUtil.createBTree(recMan, TOC_NAME);
            }

            // Must run after tocBTree is set, since getEntries browses it.
            updateTimestamps();
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    public Collection<String> getEntries() throws TableManagementException {
        // Collected into a HashSet, so the tree's key order is lost.
        Set<String> names = new HashSet<String>();

        names.addAll(getEntries(this.tocBTree));
        return names;
    }

    @SuppressWarnings("unchecked")
    private Collection<String> getEntries(final BTree btree) throws TableManagementException {
        try {
            List<String> entries = new ArrayList<String>();
            TupleBrowser browser = btree.browse();
            Tuple tuple = new Tuple();

            while (browser.getNext(tuple)) {
                // Each key is cast to String; any other key type fails with ClassCastException.
                String name = (String) tuple.getKey();

                entries.add(name);
            }

            return entries;
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    public void addEntry(final String name) throws TableManagementException {
        // Also refreshes the time of an existing entry, since the insert replaces.
        setLastModified(name, new Date().getTime());
    }

    public void removeEntry(final String name) throws TableManagementException {
        try {
            // The lookup first makes removing an absent name a no-op.
            if (this.tocBTree.find(name) != null) {
                this.tocBTree.remove(name);
            }
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    /**
     * Update the last modification time for the named table.
     */
    public void setLastModified(final String name, final long timestamp) throws TableManagementException {
        try {
            this.tocBTree.insert(name, timestamp, true);
            this.recordManager.commit();
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    public long getLastModified(final String name) throws TableManagementException {
        try {
            Object value = this.tocBTree.find(name);

            return (value != null && value instanceof Long) ? ((Long) value).longValue() : -1L;
        } catch (IOException e) {
            throw new TableManagementException(e);
        }
    }

    private void updateTimestamps() throws TableManagementException {
        long now = new Date().getTime();

        for (String entryName : getEntries()) {
            // Only entries reading -1 are stamped, so existing times survive each reopening.
            if (getLastModified(entryName) < 0) {
                setLastModified(entryName, now);
            }
        }
    }
}
