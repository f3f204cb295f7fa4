package com.pb.spectrum.matching.tablemgt.loader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jdbm.btree.BTree;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

/**
 * Maintains and provides access to the list of names of the entries in this library.
 * A combined list of entries is generated from the base and user BTrees.
 *
 */
class TableOfContents {
    // The base and user btree maps keyed on entry name. Value is the entry name.
    private BTree baseBTree = null;
    private BTree userBTree = null;


    /**
     * Constructor. Stores the references to the TOC Btrees (one for base, one for user)
     *
     * @param baseBTree the Btree of base entries
     * @param userBTree the Btree of user entries
     * @throws IOException declared for callers
     */
    TableOfContents(BTree baseBTree, BTree userBTree) throws IOException {
        this.baseBTree = baseBTree;
        this.userBTree = userBTree;
    }

    /**
     * This method adds an entry to both the user and the base TOC, replacing any existing entry.
     * @param entryName the name of the entry
     * @throws IOException thrown if a modification/insert fails
     */
    void addEntry(String entryName) throws IOException {

        // Add the entry to the user BTree
        userBTree.insert(entryName, entryName, true);
        // Add the entry to the base BTree
        baseBTree.insert(entryName, entryName, true);

    }

    /**
     * This method removes an entry from the tableOfContents.
     * @param entryName the name of the entry to be removed
     * @throws IOException thrown if a modification fails
     */
    void removeEntry(String entryName) throws IOException {

        // Remove the entry from the base TOC if present.
        if (baseBTree.find(entryName) != null) {
            // Reached only when find saw the name, so a name missing from one tree is skipped
            // there and still removed from the other.
            baseBTree.remove(entryName);
        }
        // Remove the entry from the user TOC if present.
        if (userBTree.find(entryName) != null) {
            userBTree.remove(entryName);
        }

    }

    /**
     * Returns the entry names of the entry in the library.
     *
     * @return the entry names of the entry in the library.
     * @throws IOException thrown if error accessing entryNames
     */
    Collection<String> getEntries() throws IOException {
        // A set merges the two trees, so a name present in both base and user is returned once.
        // The result is unordered, although each tree is browsed in key order.
        Set<String> names = new HashSet<String>();
        names.addAll(getEntries(baseBTree));
        names.addAll(getEntries(userBTree));
        return names;
    }

    /**
     * Returns the name of the entries in the BTree passed as a parameter.
     *
     * @param btree the BTree to access.
     * @return the collection of entry names
     * @throws IOException thrown if the BTree cannot be accessed.
     */
    private Collection<String> getEntries(BTree btree) throws IOException {

        // Create a temporary list for the names.
        List<String> entries = new ArrayList<String>();

        // Get the keys (names) of the entries in the BTree.
        TupleBrowser browser = btree.browse();
        // One Tuple is reused for every step. getNext overwrites its key and value, and it returns
        // false after the last entry.
        Tuple tuple = new Tuple();
        while (browser.getNext(tuple)) {
            // Keys are cast to String because addEntry inserts the entry name as the key.
            String name = (String) tuple.getKey();
            entries.add(name);
        }

        return entries;
    }

}
