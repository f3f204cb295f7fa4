package com.pb.spectrum.matching.tablemgt;

import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.util.Date;

/**
 * Interface that defines the operations that are supported for reading data from a
 * data store.
 *
 * 
 */
public interface ReadableTableManagementData extends ValueLookup {
    String getName();

    /**
     * @return true if the given key currently exists in the data store.
     * @param key
     *            The key of the entry which is being tested for existence.
     */
    boolean containsKey(String key) throws TableManagementException;

    /**
     * Creates a bidirectional iterator that can iterate the entries in the data
     * store. The iterator will begin from the element before the first entry in
     * the data store.
     */
    CloseableBidirectionalIterator<DictionaryEntry> iterate()
            throws TableManagementException;

    /**
     * Creates a bidirectional iterator that can iterate the entries in the data
     * store. The iterator will begin immediately prior to the entry with the
     * given key. A plain next will thereby bring the iterator to the entry with
     * the given key.
     * 
     * @throws NoSuchElementException
     *             If the given key does not exist in the data store.
     */
    CloseableBidirectionalIterator<DictionaryEntry> iterate(
            String fromKey) throws TableManagementException;

    /**
     * Creates a bidirectional iterator that can iterate the entries in the data
     * store. The iterator will begin immediately prior to the entry with the
     * given key. A plain next will thereby bring the iterator to the entry with
     * the given key.
     * 
     * @throws NoSuchElementException
     *             If the given key does not exist in the data store.
     */
    CloseableBidirectionalIterator<DictionaryEntry> iterate(
            String fromKey, String toKey) throws TableManagementException;

    /**
     * This is the date for this store's contents, separate from the per-entry date that
     * TableOfContents keeps.
     */
    Date getLastModified() throws TableManagementException;
}
