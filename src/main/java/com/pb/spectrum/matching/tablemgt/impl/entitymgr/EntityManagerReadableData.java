/*
 * Serves reads on one named table of key-value dictionary entries, identified by a type and a
 * name. Each lookup upper-cases the key and asks the key-value provider for the pair under (type,
 * name, key). The table of contents only supplies the last-modified date, and iteration depends on
 * that date. When a date exists, iteration wraps a paging KeyValuePairIterator in a bidirectional
 * adapter and can move it forward to a starting key. The writable subclass reuses these fields and
 * the same key scheme.
 */
package com.pb.spectrum.matching.tablemgt.impl.entitymgr;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.config.Key;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePair;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationProvider;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIteratorAdapter;

import java.util.Date;

public class EntityManagerReadableData implements ReadableTableManagementData {

    /**
     * One instance serves every caller because it keeps no state, and its close does nothing.
     */
    private static final CloseableBidirectionalIterator<DictionaryEntry> EMPTY_ITERATOR = new EmptyIterator();

    private String type;
    private String name;
    private TableOfContents toc;
    /**
     * Package-private so that the writable subclass persists and removes through the same
     * provider.
     */
    KeyValuePairConfigurationProvider keyValuePairConfigurationProvider;

    EntityManagerReadableData(String type, String name, TableOfContents toc, KeyValuePairConfigurationProvider keyValuePairConfigurationProvider) {
        this.type = type;
        this.name = name;
        this.toc = toc;
        this.keyValuePairConfigurationProvider = keyValuePairConfigurationProvider;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * Keys are upper-cased before lookup, so "abc" and "ABC" address the same pair. A null key is
     * simply reported as absent.
     */
    public boolean containsKey(String key) throws TableManagementException {
        if (key == null) {
            return false;
        }
        // A pair stored with a null value counts as present: it hides the base entry.
        return keyValuePairConfigurationProvider.find(new Key(this.type, this.name, key.toUpperCase())) != null;
    }

    /**
     * Returns null both for a missing pair and for a pair stored with a null value, so use
     * containsKey to tell these apart.
     */
    public String get(String key) throws TableManagementException {
        if (key == null) {
            return null;
        }
        KeyValuePair kvp = keyValuePairConfigurationProvider.find(
            new Key(this.type, this.name, key.toUpperCase())
        );
        return kvp != null ? kvp.getValue() : null;
    }

    public CloseableBidirectionalIterator<DictionaryEntry> iterate() throws TableManagementException {
        // A null filter is passed through to the paging query.
        return iterate(null);
    }

    public CloseableBidirectionalIterator<DictionaryEntry> iterate(String filterStartsWith) throws TableManagementException {
        // An empty jump target means no advancing, so iteration starts at the first entry.
        return iterate(filterStartsWith, "");
    }

    public CloseableBidirectionalIterator<DictionaryEntry> iterate(String filterStartsWith, String jumpToStartsWith) throws TableManagementException {

        // A null date comes from a missing table-of-contents entry or from an entry with no date.
        // Either way the key-value store is not queried, and the result yields nothing.
        if (getLastModified() == null) {
            return EMPTY_ITERATOR;
        }

        try {
            CloseableBidirectionalIteratorAdapter<DictionaryEntry> bidirectionalIterator = new CloseableBidirectionalIteratorAdapter<DictionaryEntry>(
                new KeyValuePairIterator(this.keyValuePairConfigurationProvider, this.type, this.name, filterStartsWith)
            );

            advanceIterator(bidirectionalIterator, jumpToStartsWith);
            return bidirectionalIterator;
        } catch (Exception e) {
            throw new TableManagementException(e);
        }
    }

    public Date getLastModified() throws TableManagementException {
        return this.toc.getLastModified(this.name);
    }

    // Moves the iterator so that the next entry is the first key not less than jumpToStartsWith.
    private void advanceIterator(CloseableBidirectionalIteratorAdapter<DictionaryEntry> bidirectionalIterator,
        String jumpToStartsWith) {
        if (!"".equals(jumpToStartsWith)) {
            boolean found = false;
            while (bidirectionalIterator.hasNext()) {
                DictionaryEntry entry = bidirectionalIterator.next();
                // String.compareTo compares char values, so the comparison is case-sensitive
                // against the stored upper-case keys. For example, with keys K, L, N and target M,
                // the loop reads K, L and then N, and stops at N because it is not less than M.
                // Null entries are skipped.
                if ((jumpToStartsWith != null) && (entry != null) && (entry.key.compareTo(jumpToStartsWith) >= 0)) {
                    found = true;
                    break;
                }
            }

            // Stepping back one place makes N the next entry returned. If no key qualifies, the
            // iterator stays exhausted and hasNext is false.
            if (found) {
                bidirectionalIterator.previous();
            }
        }
    }

    /**
     * next and previous return null instead of throwing, to match KeyValuePairIterator, whose next
     * also returns null at the end.
     */
    private static class EmptyIterator implements CloseableBidirectionalIterator<DictionaryEntry> {

        public void close() {
        }

        public boolean hasNext() {
            return false;
        }

        public DictionaryEntry next() {
            return null;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasPrevious() {
            return false;
        }

        public DictionaryEntry previous() {
            return null;
        }
    }
}
