/*
 * Presents one dictionary as a read-only base table overlaid by a writable user table, and
 * upper-cases the keys and prefixes passed in before every lookup. Reads check the user table
 * first and fall back to the base. Listings merge ordered iterators over both tables through
 * DictionaryEntryIterator. A user entry with a null value masks the base entry with the same key,
 * so put and remove compare against the base value to choose between storing an override, storing
 * a null mask, or dropping the user row. listChanges pairs each user entry with its base value.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryChange;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.ValueLookup;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

public class DictionaryConfiguration {

    private LibraryConfiguration library;
    private String name;
    private ReadableTableManagementData baseData;
    private WritableTableManagementData userData;

    public DictionaryConfiguration(LibraryConfiguration library,
            String name, ReadableTableManagementData baseData, WritableTableManagementData userData)
        throws TableManagementConfigException {
        
        this.library = library;
        this.name = name;
        this.baseData = baseData;
        this.userData = userData;
    }

    public LibraryConfiguration getLibrary() {
        return library;
    }

	public String getName() {
        return name;
    }

	public CloseableIterator<DictionaryEntry> listEntries() throws TableManagementException {
		// Passes no filter, offset 0 and numValues 0, and DictionaryEntryIterator treats 0 as no
		// limit, so every merged entry is listed.
		return listEntries(null, 0, 0);
	}

    public CloseableIterator<DictionaryEntry> listEntries(String filterStartsWith,
    		int offset, int numValues) throws TableManagementException {
    	// A negative offset counts back from the end, so the iterators start there (no jump key).
    	return listEntries(filterStartsWith, offset < 0 ? null : "", offset, numValues);
    }

    /**
     * Both tables are iterated with the same upper-cased filter and jump prefix, so the merge
     * compares entries drawn from matching key ranges.
     */
    public CloseableIterator<DictionaryEntry> listEntries(String filterStartsWith, String jumpToStartsWith,
    		int offset, int numValues) throws TableManagementException {
    	String upperFilterStartsWith = (filterStartsWith == null) ? null : filterStartsWith.toUpperCase();
    	String upperJumpToStartsWith = (jumpToStartsWith == null) ? null : jumpToStartsWith.toUpperCase();
    	
		CloseableBidirectionalIterator<DictionaryEntry> userEntries =
			this.userData.iterate(upperFilterStartsWith, upperJumpToStartsWith);
		
		CloseableBidirectionalIterator<DictionaryEntry> baseEntries =
			this.baseData.iterate(upperFilterStartsWith, upperJumpToStartsWith);
		
		return new DictionaryEntryIterator(baseEntries, userEntries, offset, numValues);
    }

    /**
     * The base iterator is null, so only user rows come back, unlimited and unmerged. Null-valued
     * mask rows are returned as entries with a null value, since there is no base entry to pair
     * them with.
     */
    public CloseableIterator<DictionaryEntry> listUserEntries() throws TableManagementException {
		CloseableBidirectionalIterator<DictionaryEntry> userEntries = this.userData.iterate();
		return new DictionaryEntryIterator(null, userEntries);
    }
    
    /**
     * Element 0 is the first merged entry from the start (jump "" and offset 0), and element 1 is
     * the last entry (no jump key and offset -1, counted back from the end). Either element is
     * null when nothing matches the filter.
     */
    public List<DictionaryEntry> getFirstAndLastEntries(String filterStartsWith) throws TableManagementException {
    	List<DictionaryEntry> dictionaryEntries = new ArrayList<DictionaryEntry>(2);
        String upperFilterStartsWith = (filterStartsWith == null) ? null : filterStartsWith.toUpperCase();
    	
    	// First Entry
    	dictionaryEntries.add(getEntry(upperFilterStartsWith, "", 0));
    	
    	// Last Entry
    	dictionaryEntries.add(getEntry(upperFilterStartsWith, null, -1));
    	
    	return dictionaryEntries;
    }
    
    /**
     * Builds a one-item merged iterator at the offset, takes its entry and closes both table
     * iterators. next() is called without hasNext(), so an empty range yields null rather than an
     * exception.
     */
    private DictionaryEntry getEntry(String filterStartsWith, String jumpToStartsWith,
    		int offset) throws TableManagementException {
    	
		CloseableBidirectionalIterator<DictionaryEntry> userEntries =
			this.userData.iterate(filterStartsWith, jumpToStartsWith);
		
		CloseableBidirectionalIterator<DictionaryEntry> baseEntries =
			this.baseData.iterate(filterStartsWith, jumpToStartsWith);

		// Get Entry
    	DictionaryEntryIterator dictionaryEntryIterator = new DictionaryEntryIterator(baseEntries, userEntries,
    			offset, 1);
    	DictionaryEntry dictionaryEntry = dictionaryEntryIterator.next();
    	dictionaryEntryIterator.close();
    	
    	return dictionaryEntry;    	
    }
    
	/**
	 * Once the user table contains the key, its value wins even when it is null, so a masked key
	 * returns null without the base being read.
	 */
	public String get(String key) throws TableManagementConfigException {
        String upperKey = key != null ? key.toUpperCase() : null;
        try {
            String value;
			if (this.userData.containsKey(upperKey)) {
	            value = this.userData.get(upperKey);
	        } else {
	            value = getBase(upperKey);
	        }
			return value;
        } catch (TableManagementException e) {
            throw new TableManagementConfigException(e);
        }
    }

	private String getBase(String key) throws TableManagementException {
		
        String upperKey = key != null ? key.toUpperCase() : null;
		return this.baseData.get(upperKey);
	}

	@Transactional
    public void put(String key, String value) throws TableManagementConfigException {
        String upperKey = key != null ? key.toUpperCase() : null;

        try {
	        String baseValue = getBase(upperKey);
			if (baseValue != null && baseValue.equals(value)) {
	            this.userData.remove(upperKey);
	        } else if (value == null) {
	            remove(upperKey);
	        } else {
	            this.userData.put(upperKey, value);
	        }
	    } catch (TableManagementException e) {
	        throw new TableManagementConfigException(e);
	    }
    }

	/**
	 * There are four cases. A user row over an existing base value becomes a null mask. A user row
	 * with no base value is deleted. A base value with no user row gets a new null mask. If
	 * neither table has the key, nothing changes.
	 */
	@Transactional
    public void remove(String key) throws TableManagementConfigException {
        String upperKey = key != null ? key.toUpperCase() : null;

        try {
	        String baseValue = getBase(upperKey);
			if (this.userData.containsKey(upperKey)) {
	            if (baseValue != null) {
	                this.userData.put(upperKey, null);  // must remove overriding value
	            } else {
	                this.userData.remove(upperKey);
	            }
	        } else if (baseValue != null) {
	            this.userData.put(upperKey, null);    // must add value to override
	        }
	    } catch (TableManagementException e) {
	        throw new TableManagementConfigException(e);
	    }
    }

    /**
     * Iterates every user row with no filter, and wraps getBase so that each change carries the
     * base value. A base read failure surfaces unchecked.
     */
    public CloseableIterator<DictionaryChange> listChanges() throws TableManagementException {
		CloseableIterator<DictionaryEntry> userData = this.userData.iterate(null);
		return new DictionaryChangeIterator(userData, new ValueLookup() {
			@Override
			public String get(String key) {
	            try {
					return getBase(key);
				} catch (TableManagementException e) {
					throw new RuntimeException(e);
				}
        }
        });
    }

}
