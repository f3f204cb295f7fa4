package com.pb.spectrum.matching.tablemgt;

import java.io.File;
import java.io.IOException;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.btree.BTree;
import jdbm.helper.StringComparator;

/**
 * Utility functions for working with BTrees through the jdbm API.
 * 
 */
public class BTreeUtil {
    /**
     * The database files are named by appending name to the directory path, and they are created
     * if they do not exist yet.
     */
    public static RecordManager createRecordManager(File directory,
            String name) throws IOException {
        // get a JDBM record manager object, creating the db if required
        return RecordManagerFactory.createRecordManager(directory
                .getAbsolutePath() + "/" + name);
    }

    public static BTree createBTree(RecordManager recman, String name)
            throws IOException {
        // create a B+Tree with string keys and register it under the given name
        BTree tree = BTree.createInstance(recman, new StringComparator());
        // Registering the record id under the name is what lets getBTree and deleteBTree find this
        // tree later.
        recman.setNamedObject(name, tree.getRecid());
        return tree;
    }

    public static BTree getBTree(RecordManager recman, String name)
            throws IOException {
        BTree rtn = null;
        // retrieve the named BTree object
        long recid = recman.getNamedObject(name);
        // A record id of 0 means nothing is registered under the name, so the caller gets null
        // instead of an exception.
        if (recid != 0) {
            rtn = BTree.load(recman, recid);
        }
        return rtn;
    }

    public static void deleteBTree(RecordManager recman, String name)
            throws IOException {
        long recid = recman.getNamedObject(name);
        if (recid != 0) {
            // The name is reset to 0 before the record is deleted, so a later getBTree returns
            // null rather than loading the deleted record.
            recman.setNamedObject(name, 0);
            recman.delete(recid);
        }
    }
}
