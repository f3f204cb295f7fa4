/*
 * Merges two key-ordered bidirectional iterators, base and user, into one ordered stream, in which
 * a user entry replaces the base entry with an equal key and a user entry with a null value hides
 * it. baseEntry and userEntry hold the current head of each side, and the advance and step-back
 * helpers move those heads, setting them to null at an end or when an iterator is null. The paging
 * constructor positions both heads, moving forward past offset merged entries or, for a negative
 * offset, backward with previous(). hasNext then caps the stream at numValues items.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

public class DictionaryEntryIterator implements CloseableIterator<DictionaryEntry> {
	
	private CloseableBidirectionalIterator<DictionaryEntry> baseIterator;
	private CloseableBidirectionalIterator<DictionaryEntry> userIterator;
	private DictionaryEntry baseEntry;
	private DictionaryEntry userEntry;
	/**
	 * numValues of 0 or less means no limit. itemsRead counts only next() calls, so entries
	 * skipped while positioning are not counted.
	 */
	private int numValues;
	private int itemsRead;

	/**
	 * Loads the first head of each side and leaves numValues at 0, so the stream is unlimited.
	 */
	public DictionaryEntryIterator(CloseableBidirectionalIterator<DictionaryEntry> baseIterator,
			CloseableBidirectionalIterator<DictionaryEntry> userIterator) {
		
		this.baseIterator = baseIterator;
		this.userIterator = userIterator;
		advanceUser();
		advanceBase();
	}
	
	public DictionaryEntryIterator(CloseableBidirectionalIterator<DictionaryEntry> baseIterator,
			CloseableBidirectionalIterator<DictionaryEntry> userIterator, int offset, int numValues) {
		
		this.baseIterator = baseIterator;
		this.userIterator = userIterator;
		this.numValues = numValues;
		
        int count = 0;
		
		// Entries skipped here go through createNextEntry, so masked pairs are not counted. For
		// example, with merged keys A, B and C, an offset of 2 skips A and B, and the first next()
		// returns C.
		if (offset >= 0) {
			// Forward Logic
			advanceUser();
			advanceBase();
			
	        while (hasNext() && count < offset) {
	            createNextEntry();
	            ++count;
	        }
		} else {
			// Reverse Logic
			stepBackBase();
			stepBackUser();
			
			// Skip back appropriate amount
			DictionaryEntry entry = null;
	        while (hasPrevious() && count > offset) {
	        	entry = createPreviousEntry();
	            --count;
	        }
	        
	        // A head left null by stepping past the start is reloaded forward, so that the merge
	        // can resume.
	        if (baseEntry == null) {
	        	advanceBase();
	        }
	        
	        if (userEntry == null) {
	        	advanceUser();
	        }
	        
	        // Each head is moved forward until its key is no longer below the last entry stepped
	        // over, so the first next() starts at that entry. In the earlier example, that entry
	        // is C. If nothing was stepped over, the heads stay where the reload left them.
	        if (entry != null) {
		        // go back to appropriate spot
		        while (userEntry != null && userEntry.key.compareTo(entry.key) < 0) {
		        	advanceUser();
		        }
		        while (baseEntry != null && baseEntry.key.compareTo(entry.key) < 0) {
		        	advanceBase();
		        }
	        }
		}
	}
	
    private boolean hasPrevious() {
        return baseEntry != null || userEntry != null;
    }

    @Override
    public boolean hasNext() {
        // Hidden pairs are passed over first, so that true means next() returns an entry.
        while (userEntry != null && baseEntry != null && userEntry.value == null
                && userEntry.key.compareTo(baseEntry.key) == 0) {
            advanceUser();
            advanceBase();
        }
        // For example, with numValues 1 this returns false after a single next(), even if entries
        // remain.
        return (baseEntry != null || userEntry != null) && (numValues <= 0 || itemsRead < numValues);
    }

	@Override
	public DictionaryEntry next() {
		DictionaryEntry entry = createNextEntry();
		itemsRead++;
		return entry;
	}
	
	/**
	 * The smaller key is taken, and only its side advances. With equal keys, both sides advance
	 * and the user entry wins. When the user value is null, the pair is dropped and the method
	 * recurses to the following entry, so each run of consecutive masked pairs adds one level of
	 * recursion. When both sides are exhausted, the result is null.
	 */
	private DictionaryEntry createNextEntry() {
		// Logic returns next value
        DictionaryEntry entry;
        if (userEntry == null && baseEntry == null) {
            entry = null;
        } else if (userEntry == null) {
        	entry = baseEntry;
            advanceBase();
        } else if (baseEntry == null) {
        	entry = userEntry;
            advanceUser();
        } else {
            int comparison = userEntry.key.compareTo(baseEntry.key);
            if (comparison < 0) {
            	entry = userEntry;
                advanceUser();
            } else if (comparison > 0) {
            	entry = baseEntry;
                advanceBase();
            } else {
                if (userEntry.value == null) {
                    advanceUser();
                    advanceBase();
                    entry = createNextEntry();
                } else {
                	entry = userEntry;
                    advanceUser();
                    advanceBase();
                }
            }
        }
        
        return entry;
	}

	/**
	 * Mirrors createNextEntry in reverse: the larger key is taken first, equal keys step both
	 * sides back, and masked pairs are skipped by recursion.
	 */
	private DictionaryEntry createPreviousEntry() {
		// Logic returns previous value
        DictionaryEntry entry;
        if (userEntry == null && baseEntry == null) {
            entry = null;
        } else if (userEntry == null) {
        	entry = baseEntry;
            stepBackBase();
        } else if (baseEntry == null) {
        	entry = userEntry;
            stepBackUser();
        } else {
            int comparison = userEntry.key.compareTo(baseEntry.key);
            if (comparison > 0) {
            	entry = userEntry;
                stepBackUser();
            } else if (comparison < 0) {
            	entry = baseEntry;
                stepBackBase();
            } else {
                if (userEntry.value == null) {
                    stepBackUser();
                    stepBackBase();
                    entry = createPreviousEntry();
                } else {
                	entry = userEntry;
                    stepBackUser();
                    stepBackBase();
                }
            }
        }
        
        return entry;
	}

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        // A null iterator is skipped.
        if (baseIterator != null) {
            baseIterator.close();
        }
        if (userIterator != null) {
            userIterator.close();
        }
    }

    /**
     * A null iterator behaves as an empty one. This lets listUserEntries pass no base iterator.
     */
    private void advanceUser() {
        if (userIterator != null && userIterator.hasNext()) {
            userEntry = userIterator.next();
        } else {
            userEntry = null;
        }
    }

    private void stepBackUser() {
        if (userIterator != null && userIterator.hasPrevious()) {
            userEntry = userIterator.previous();
        } else {
            userEntry = null;
        }
    }

    private void advanceBase() {
        if (baseIterator != null && baseIterator.hasNext()) {
            baseEntry = baseIterator.next();
        } else {
            baseEntry = null;
        }
    }

    private void stepBackBase() {
        if (baseIterator != null && baseIterator.hasPrevious()) {
            baseEntry = baseIterator.previous();
        } else {
            baseEntry = null;
        }
    }

}
