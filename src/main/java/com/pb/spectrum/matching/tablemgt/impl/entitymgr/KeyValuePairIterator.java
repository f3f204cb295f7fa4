/*
 * Pages forward through the key-value pairs of one table, optionally limited by a key prefix. The
 * first hasNext queries by type, name and filter. When a page runs out and a key has been handed
 * out, hasNext queries again for the pairs after that key. Iteration ends when such a query
 * returns an empty page. The iterator moves forward only, and close does nothing.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePair;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationProvider;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyValuePairIterator implements CloseableIterator<DictionaryEntry> {

    private static final Logger logger = LoggerFactory.getLogger(KeyValuePairIterator.class);

    private KeyValuePairConfigurationProvider keyValuePairConfigurationProvider;
    private String type;
    private String name;
    private String filterStartsWith;
    /**
     * Key of the entry most recently handed out, used as the cursor for the next page. Only
     * createEntry sets it.
     */
    private String lastKey;
    private Iterator<KeyValuePair> iter;

    KeyValuePairIterator(KeyValuePairConfigurationProvider keyValuePairConfigurationProvider,
        String type,
        String name,
        String filterStartsWith) {
        this.keyValuePairConfigurationProvider = keyValuePairConfigurationProvider;
        this.type = type;
        this.name = name;
        this.filterStartsWith = filterStartsWith;
    }

    /**
     * This may run a query. Once the pairs run out, every further call queries again and gets an
     * empty page back. If the first page was empty, lastKey stays null and reload leaves the empty
     * iterator in place.
     */
    public boolean hasNext() {

        if (iter == null || !iter.hasNext()) {
            reload();
        }

        return (iter != null && iter.hasNext());
    }

    public DictionaryEntry next() {
        // Returns null at the end instead of throwing NoSuchElementException.
        return hasNext() ? createEntry(iter.next()) : null;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public void close() {
    }

    private DictionaryEntry createEntry(KeyValuePair kvp) {

        DictionaryEntry entry = null;

        if (kvp != null) {
            entry = new DictionaryEntry();
            entry.key = kvp.getKey();
            entry.value = kvp.getValue();
            lastKey = entry.key;
        }

        return entry;
    }

    // Loads the first page, or the page following the last key returned.
    private void reload() {
        if (iter == null) {
            // The first query has no cursor. The filter can be null when iterate() is called
            // without arguments.
            List<KeyValuePair> keyValuePairs = keyValuePairConfigurationProvider.query(type, name, filterStartsWith);
            logger.debug("Returned {} records", keyValuePairs.size());
            iter = keyValuePairs.iterator();
        } else if (lastKey != null) {
            List<KeyValuePair> keyValuePairs = keyValuePairConfigurationProvider.query(type,
                name, filterStartsWith, lastKey);
            logger.debug("Returned {} records", keyValuePairs.size());
            iter = keyValuePairs.iterator();
        }
    }

    /**
     * Prints the page that follows lastKey to standard output without moving the iterator.
     */
    private void dump() {
        System.out.println("-- Current Iterator Values --");

        List<KeyValuePair> keyValuePairs = keyValuePairConfigurationProvider.query(type, name, filterStartsWith, lastKey);
        for (KeyValuePair keyValuePair : keyValuePairs) {
            System.out.println(" " + keyValuePair);
        }
        System.out.println("-----------------------");
    }
}
