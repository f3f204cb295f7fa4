package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.io.IOException;

import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

/**
 * Adapts a BTree TupleBrowser to a bidirectional iterator, optionally filtered
 * by key prefix, and defines a Tuple-to-DictionaryEntry transformation.
 *
 */
public class TupleIterator implements CloseableBidirectionalIterator<DictionaryEntry> {
	
	private final TupleBrowser browser;
	private final String filterStartsWith;
	private final int filterStartsWithLength;
	private final Tuple tuple = new Tuple();

	// marker for an entry that has not been looked up yet
	private static final DictionaryEntry UNINITIALIZED = new DictionaryEntry("UNINITIALIZED", null);
	// marker for the end of data in the current direction
	private static final DictionaryEntry EOD = new DictionaryEntry("EOD", null); 
	
	// keep track of last direction, so that the entry at the turning point is not returned twice
	private Boolean steppingBack = null;

	/**
	 * Both start UNINITIALIZED, so the browser is not read until the first hasNext, next,
	 * hasPrevious or previous call.
	 */
	private DictionaryEntry previousEntry = UNINITIALIZED;
	private DictionaryEntry nextEntry = UNINITIALIZED;
	
	TupleIterator(TupleBrowser browser) throws TableManagementException {
		this(browser, null);
	}

	TupleIterator(TupleBrowser browser, String filterStartsWith) throws TableManagementException {
		this.browser = browser;
		this.filterStartsWith = filterStartsWith;
		this.filterStartsWithLength = filterStartsWith == null
			? 0
			: filterStartsWith.length();
	}
	
	@Override
	public boolean hasNext() {
		// The fetched entry is cached, so repeated hasNext calls do not move the browser.
		if (nextEntry == UNINITIALIZED) {
			advanceBrowser();
		}
		return nextEntry != EOD;
	}
	
	@Override
	public DictionaryEntry next() {
		if (nextEntry == UNINITIALIZED) {
			advanceBrowser();
		}
		// null is returned once the end of data is reached
		DictionaryEntry returnValue = nextEntry == EOD
			? null
			: nextEntry;
		// and then go ahead and set the new "nextEntry"
		advanceBrowser();
		// At the end of data this returns null instead of throwing NoSuchElementException.
		return returnValue;
	}

	@Override
	public boolean hasPrevious() {
		if (previousEntry == UNINITIALIZED) {
			stepBackBrowser();
		}
		return previousEntry != EOD;
	}
	
	@Override
	public DictionaryEntry previous() {
		if (previousEntry == UNINITIALIZED) {
			stepBackBrowser();
		}
		// null is returned once the start of data is reached
		DictionaryEntry returnValue = previousEntry == EOD
			? null
			: previousEntry;
		// and then go ahead and set the new "previousEntry"
		stepBackBrowser();
		return returnValue;
	}

	/**
	 * Advances to the next matching entry from the browser, moving the current
	 * next entry (if any) into previousEntry.
	 */
	private void advanceBrowser() {
		// Markers are never moved into previousEntry, so previous() after next() returns the entry
		// next() just returned.
		if (nextEntry != EOD && nextEntry != UNINITIALIZED) {
			previousEntry = nextEntry;
		}
		// EOD unless a matching entry is found
		nextEntry = EOD;
		try {
			// The browser's cursor still reflects the backward reads. This loop re-reads forward
			// until it reaches the key held in previousEntry, so buffered entries are not returned
			// twice.
			if (steppingBack == Boolean.TRUE) {
				// we were stepping back, so move forward past the entry we already returned
				while (browser.getNext(tuple)) {
					steppingBack = Boolean.FALSE;
					if (previousEntry == UNINITIALIZED) {
						previousEntry = tupleAsDictionaryEntry(tuple);
						break;
					}
					else if (previousEntry == EOD) {
						break;
					}
					else if (tuple.getKey().equals(previousEntry.key)) {
						break;
					}
				}
			}
			while (browser.getNext(tuple)) {
				steppingBack = Boolean.FALSE;
				
				// With a filter, null-valued entries are skipped without checking their key
				// against the range, so they never end the scan.
				if (BTreeReadableData.NULL_VALUE.equals(tuple.getValue())) {
					// null-valued entries are only returned when there is no filter
					if (filterStartsWith == null) {
						nextEntry = new DictionaryEntry((String)tuple.getKey(), null);
						break;
					}
				}
				else {
					String key = (String) tuple.getKey();

					if (filterStartsWith == null || key.startsWith(filterStartsWith)) {
						nextEntry = tupleAsDictionaryEntry(tuple);
						break;
					}
					
					// past the filtered range
					if (compareToFilter(key) > 0) {
						break;
					}
				}
			}
		}
		catch (IOException e) {
			// Iterator methods cannot throw checked exceptions, so I/O failures are rethrown
			// unchecked.
			throw new RuntimeException("Exception advancing TupleBrowser: " + e.getMessage(), e);
		}
	}

	/**
	 * Steps back to the previous matching entry from the browser, moving the current
	 * previous entry (if any) into nextEntry.
	 */
	private void stepBackBrowser() {
		if (previousEntry != EOD && previousEntry != UNINITIALIZED) {
			nextEntry = previousEntry;
		}
		// EOD unless a matching entry is found
		previousEntry = EOD;
		try {
			// This mirrors the forward turn. It reads backward until it reaches the key held in
			// nextEntry.
			if (steppingBack == Boolean.FALSE) {
				// we were advancing, so move back past the entry we already returned
				while (browser.getPrevious(tuple)) {
					steppingBack = Boolean.TRUE;
					if (nextEntry == UNINITIALIZED) {
						nextEntry = tupleAsDictionaryEntry(tuple);
						break;
					}
					else if (nextEntry == EOD) {
						break;
					}
					else if (tuple.getKey().equals(nextEntry.key)) {
						break;
					}
				}
			}
			while (browser.getPrevious(tuple)) {
				steppingBack = Boolean.TRUE;
				
				// null-valued entries are skipped when stepping back
				if (!BTreeReadableData.NULL_VALUE.equals(tuple.getValue())) {
					String key = (String) tuple.getKey();
					
					if (filterStartsWith == null || key.startsWith(filterStartsWith)) {
						previousEntry = tupleAsDictionaryEntry(tuple);
						break;
					}
					
					// before the filtered range
					if (compareToFilter(key) < 0) {
						break;
					}
				}
			}
		}
		catch (IOException e) {
			throw new RuntimeException("Exception stepping back TupleBrowser: " + e.getMessage(), e);
		}
	}
	/**
	 * Only reached with a non-null filter, because a null filter matches before any comparison.
	 * Keys shorter than the filter are compared whole. With filter "abc", key "ab" gives a
	 * negative result and "abd1" a positive one.
	 */
	private int compareToFilter(String key) {
		String compareKey = key.length() < filterStartsWithLength
			? key
			: key.substring(0, filterStartsWithLength);
		
		// compare prefix (or full key if key is shorter) to filter
		return compareKey.compareTo(filterStartsWith);
	}

	private static DictionaryEntry tupleAsDictionaryEntry(Tuple tuple) {
		DictionaryEntry entry = new DictionaryEntry();
		entry.key = (String)tuple.getKey();
		entry.value = (String)tuple.getValue();
		return entry;
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * This iterator holds nothing that close needs to release.
	 */
	@Override
	public void close() {
	}
	
}
