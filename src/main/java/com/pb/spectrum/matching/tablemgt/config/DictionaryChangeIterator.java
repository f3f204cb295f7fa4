/*
 * Wraps an iterator of user dictionary entries and turns each one into a change record that pairs
 * the user value with whatever the supplied lookup returns for the same key. Iteration, exhaustion
 * and closing all pass straight through to the wrapped iterator, and removal is unsupported.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.ValueLookup;

public class DictionaryChangeIterator implements CloseableIterator<DictionaryChange> {
	private CloseableIterator<DictionaryEntry> userIterator;
	private ValueLookup baseLookup;
	
	public DictionaryChangeIterator(CloseableIterator<DictionaryEntry> userIterator, ValueLookup lookup) {
		this.userIterator = userIterator;
		this.baseLookup = lookup;
	}

	@Override
	public boolean hasNext() {
		return userIterator.hasNext();
	}

	@Override
	public DictionaryChange next() {
		return createChangeEntry(userIterator.next());
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * A null entry gives null rather than a change. A TableManagementException raised while
	 * building the change is rethrown as a RuntimeException, because Iterator.next cannot declare
	 * checked exceptions.
	 */
	protected DictionaryChange createChangeEntry(DictionaryEntry currentEntry) {
		try {
			if (currentEntry == null) {
				return null;
			} else {
				DictionaryChange changeEntry = new DictionaryChange();
				changeEntry.key = currentEntry.key;
				changeEntry.value = currentEntry.value;
				// The original value is looked up by the key just copied, so a caller can compare
				// what the user stored with what the lookup holds for that key.
				changeEntry.originalValue = baseLookup.get(changeEntry.key);
				return changeEntry;
			}
		} catch (TableManagementException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		userIterator.close();
	}
}
