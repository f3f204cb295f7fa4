package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import jdbm.btree.BTree;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a single name/value cache file.
 */
public class Dictionary {
    /**
     * The reader mode comes from "reader.<dictionary name>", then from "reader.default", then
     * falls back to MEMORY.
     */
    public static final String PROPERTY_READER = "reader.";
    public static final String PROPERTY_READER_DEFAULT = PROPERTY_READER + "default";
    public static final String READER_MEMORY = "MEMORY";
    public static final String READER_DISK = "DISK";
    public static final String READER_DEFAULT = READER_MEMORY;

    private static final Log log = LogFactory.getLog(Dictionary.class);

    /**
     * Null marker object. When a user specifies a column as being null
     * then we insert this object in the dictionary as a value that is null.
     */
    private static final NULL_MARKER NULL_VALUE = NULL_MARKER.VALUE;

    private String name;
    /**
     * The base tree holds shipped data and may be null. The user tree holds only overrides, where
     * NULL_VALUE marks a key that was deleted or set to null.
     */
    private BTree baseData;
    private BTree userData;
    private boolean inMemory;
    /**
     * Volatile, so a reset() from one thread is seen by get() in other threads.
     */
    private volatile DictionaryCache dictionaryReader;

    /**
     * Creates the dictionary over the given BTrees without loading the cache.
     */
    public Dictionary(String name, BTree baseData, BTree userData,Properties properties) {
        this.name = name;
        this.baseData = baseData;
        this.userData = userData;
        // Any reader value other than MEMORY or DISK makes this constructor throw
        // IllegalArgumentException.
        inMemory = getReaderMode(properties);
        if (log.isDebugEnabled()) {
			log.debug("Dictionary: " + name + " - " + (inMemory? READER_MEMORY : READER_DISK));
		}
    }

    public String getName() {
        return name;
    }

    /**
     * Add a name/value pair.
     * If the value is different from the base dictionary,
     * then add to the user dictionary.
     *
     * @param key   the name
     * @param value the value
     * @throws IOException on error
     */
    public void put(String key, String value) throws IOException {
        if (key == null) {
            throw new IllegalArgumentException("Cannot have a null key");
        }

        // Keys are stored upper-cased, so "abc" and "ABC" address the same entry.
        String upperKey = key.toUpperCase();

        Object localVal = value;
        if (localVal == null) {
            localVal = NULL_VALUE;
        }

        // Storing a value equal to the base value drops the override instead, so the user tree
        // holds only real differences.
        Object baseValue = baseData != null ? baseData.find(upperKey) : null;

        // If the base value equals to the specified value,
        // then just remove it from the user table, otherwise update the user table
        if (baseValue != null && baseValue.equals(localVal)) {
            if (userData.find(upperKey) != null) {
                userData.remove(upperKey);
            }
        } else {
            userData.insert(upperKey, localVal, true);
        }
    }

    /**
     * Look up a value by its name.
     *
     * @param key the name.
     * @return the corresponding value, or null if not found. If null value explicity set
     *         then return null.
     * @throws IOException on error
     */
    public String get(String key) throws IOException {
        return getDictionaryReader().get(key);
    }

    /**
     * Mark a name/value pair for deletion.
     *
     * @param key the name
     * @return the value that was removed, null if not found
     * @throws IOException on error
     */
    public String remove(String key) throws IOException {
        // A null key throws NullPointerException here, unlike in put().
        String upperKey = key.toUpperCase();
        Object baseValue = baseData != null ? baseData.find(upperKey) : null;

        baseValue = getStringValue(baseValue);

        String deletedValue = null;
        // Base entries are never removed here. A NULL_VALUE override hides them instead, and a
        // base entry that already holds NULL_VALUE counts as absent.
        if (baseValue != null) {
            // Put a placeholder for a future get() call
            this.put(upperKey, null);
            deletedValue = (String)baseValue;

        } else if(userData.find(upperKey) != null) {
            // Otherwise we can remove it from the table
            Object value = userData.remove(upperKey);
            // A NULL_VALUE stored in the user tree is returned as null.
            deletedValue = NULL_VALUE.equals(value)? null : (String) value;
        }

        return deletedValue;
    }

    /**
     * Add a name/value pair to the base table.
     *
     * @param key   The key
     * @param value The value
     */
    void putBase(String key, String value) throws IOException {
        // Dictionaries created without a base tree reject every base edit.
        if (baseData == null) {
            throw new UnsupportedOperationException("Cannot add data to base table that doesn't exist");
        }

        baseData.insert(key.toUpperCase(), value, true);
    }

    /**
     * Remove a name/value pair from the base table.
     */
    void removeBase(String key) throws IOException {
        if (baseData == null) {
            throw new UnsupportedOperationException("Cannot remove data from base table that doesn't exist");
        }

        baseData.remove(key.toUpperCase());
    }


    @Override
    public String toString() {
        return "Dictionary: name=" + name + " base exists=" + (baseData != null) +
                " Num User Overrides=" + userData.size();
    }

    /**
     * Create a browser for iterating over all name/value pairs in the dictionary.
     * If a name exists in both the base and the user btrees, then we return the one
     * from the user map.
     */
    public DictionaryEntryBrowser browse() throws IOException {
        return new DictionaryBrowserImpl();
    }

    /**
     * Create a browser for iterating over all name/value pairs in the dictionary starting
     * with the key specified.
     */
    public DictionaryEntryBrowser browse(String startKey) throws IOException {
        return new DictionaryBrowserImpl(startKey);
    }

    /**
     * Create a browser for iterating over the changed user values.
     */
    public DictionaryChangeBrowser browseChanges() throws IOException {
        return new DictionaryChangeBrowserImpl();
    }

    private DictionaryCache getDictionaryReader() throws IOException {
        if (dictionaryReader == null) {
            dictionaryReader = inMemory ? new MemoryReader() : new DiskReader();
        }

        return dictionaryReader;
    }

    /**
     * Allow the dictionary reload its data, useful when updating the
     * btrees directly without new versions of the dictionary being loaded.
     */
    public void reset() throws IOException {
        dictionaryReader = null;
    }

    /**
     * Example: reader.default=DISK with reader.ZIP=memory makes dictionary ZIP in-memory and all
     * others disk. Matching ignores case.
     */
    private boolean getReaderMode(Properties properties) {
        String value = READER_DEFAULT;
        value = properties.getProperty(PROPERTY_READER_DEFAULT, value);
        value = properties.getProperty(PROPERTY_READER + name, value);

        if ( value.equalsIgnoreCase(READER_MEMORY)) {
            return true;
        } else if ( value.equalsIgnoreCase(READER_DISK)) {
            return false;
        }

        throw new IllegalArgumentException("Invalid value for reader type: "+value);
    }

    /**
     * Turns the null marker back into null. Any other value must be a String, or the cast throws
     * ClassCastException.
     */
    private static String getStringValue(Object value) {
        return NULL_VALUE.equals(value) ? null : (String) value;
    }


    /**
     * Merges the two key-ordered trees into one stream. User entries win on equal keys, and a
     * NULL_VALUE override hides the base entry.
     */
    private class DictionaryBrowserImpl implements DictionaryEntryBrowser {
        private TupleBrowser baseBrowser;
        private TupleBrowser userBrowser;
        private Tuple baseTuple;
        private Tuple userTuple;

        private DictionaryBrowserImpl() throws IOException {
            this(null);
        }

        /**
         * Both browsers start at the same key so the merge stays aligned.
         */
        private DictionaryBrowserImpl(String startKey) throws IOException {
            if (baseData != null) {
                if (startKey != null) {
                    baseBrowser = baseData.browse(startKey);
                } else {
                    baseBrowser = baseData.browse();
                }
                baseTuple = new Tuple();
                advanceBase();
            }

            if (userData != null) {
                if (startKey != null) {
                    userBrowser = userData.browse(startKey);
                } else {
                    userBrowser = userData.browse();
                }
                userTuple = new Tuple();
                advanceUser();
            }
        }

        /**
         * Load the specified DictionaryEntry with the next entry.
         *
         * @param entry
         * @return true if an entry was loaded into the DictionaryEntry,
         *         false if no more entries exist
         * @throws IOException
         */
        @Override
        public boolean nextEntry(DictionaryEntry entry) throws IOException {
            boolean hasNext = true;
            Object key = null;
            Object value = null;
            if (userTuple == null && baseTuple == null) {
                key = null;
                value = null;
                hasNext = false;
            } else if (userTuple == null) {
                key = baseTuple.getKey();
                value = baseTuple.getValue();
                advanceBase();
            } else if (baseTuple == null) {
                key = userTuple.getKey();
                value = userTuple.getValue();
                advanceUser();
            } else if (((String) userTuple.getKey()).compareTo((String) baseTuple.getKey()) < 0) {
                key = userTuple.getKey();
                value = userTuple.getValue();
                advanceUser();
            } else if (((String) userTuple.getKey()).compareTo((String) baseTuple.getKey()) == 0) {
                // A user NULL_VALUE over a base key is a deletion: both sides are skipped and the
                // method recurses, one stack frame per consecutive deleted key.
                if (NULL_VALUE.equals(userTuple.getValue())) {
                    advanceUser();
                    advanceBase();
                    hasNext = nextEntry(entry);
                    if (hasNext) {
                        key = entry.key;
                        value = entry.value;
                    }
                } else {
                    key = userTuple.getKey();
                    value = userTuple.getValue();
                    advanceUser();
                    advanceBase();
                }
            } else {
                key = baseTuple.getKey();
                value = baseTuple.getValue();
                advanceBase();
            }
            // Once both trees are exhausted, the entry's key and value are set to null.
            entry.key = (String) key;
            // A user-only NULL_VALUE entry comes back with a null value; only overrides of base
            // keys are skipped.
            entry.value = getStringValue(value);
            return hasNext;
        }

        private void advanceUser() throws IOException {
            if (!userBrowser.getNext(userTuple)) {
                userTuple = null;
            }
        }

        private void advanceBase() throws IOException {
            if (!baseBrowser.getNext(baseTuple)) {
                baseTuple = null;
            }
        }
    }

    /**
     * Lists only the user overrides, each paired with the base value it replaces.
     */
    private class DictionaryChangeBrowserImpl implements DictionaryChangeBrowser {
        private TupleBrowser userBrowser;
        private Tuple userTuple;

        private DictionaryChangeBrowserImpl() throws IOException {
            if (userData != null) {
                userBrowser = userData.browse();
                userTuple = new Tuple();
                advanceUser();
            }
        }

        /**
         * Load the specified DictionaryChange with the next change.
         *
         * @param entry
         * @return true if an entry was loaded into the DictionaryChange,
         *         false if no more entries exist
         * @throws IOException
         */
        @Override
        public boolean nextEntry(DictionaryChange entry) throws IOException {
            boolean hasNext = true;
            if (userTuple != null) {
                entry.key = (String) userTuple.getKey();
                entry.value = getStringValue(userTuple.getValue());

                // originalValue is only assigned when a base tree exists.
                if (baseData != null) {
                    entry.originalValue = getStringValue(baseData.find(entry.key));
                }
                advanceUser();
            } else {
                hasNext = false;
            }
            return hasNext;
        }

        private void advanceUser() throws IOException {
            if (!userBrowser.getNext(userTuple)) {
                userTuple = null;
            }
        }
    }

    /**
     * MEMORY reader: the merged entries of browse(), held in a map.
     */
    private class MemoryReader implements DictionaryCache {
        private Map<String, String> entries = new HashMap<String, String>();

        private MemoryReader() throws IOException {
            DictionaryEntryBrowser browser = browse();
            DictionaryEntry entry = new DictionaryEntry();
            while (browser.nextEntry(entry)) {
                entries.put(entry.key, entry.value);
            }
        }

        @Override
        public String get(String key) {
            return entries.get(key.toUpperCase());
        }

        @Override
        public long refresh(Date lastModified, Date lastUpdated, DictionaryReader reader) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * DISK reader: each get reads the user tree, then the base tree.
     */
    private class DiskReader implements DictionaryCache {
        @Override
        public String get(String key) {
            String upperKey = key.toUpperCase();
            try {
                Object value = userData.find(upperKey);
                if (value == null && baseData != null) {
                    value = baseData.find(upperKey);
                }
                return getStringValue(value);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public long refresh(Date lastModified, Date lastUpdated, DictionaryReader reader) {
            throw new UnsupportedOperationException();
        }
    }
}
