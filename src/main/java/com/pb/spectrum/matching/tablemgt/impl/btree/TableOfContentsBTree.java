package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntry;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jdbm.RecordManager;
import jdbm.btree.BTree;
import jdbm.helper.Tuple;
import jdbm.helper.TupleBrowser;

/**
 * Table of Contents implementation that uses {@link BTree} storage.
 *
 */
public class TableOfContentsBTree implements TableOfContents {

	// a unique name to store the table of contents in BTree storage
	private static final String TOC_NAME = "__CDQ_TOC_BTREE__";
	
	/**
	 * Each entry maps a table name to its last-modified time as epoch milliseconds stored as a
	 * Long.
	 */
	private String type;
	private BTree tocBTree;
	private RecordManager recordManager;
	
	public TableOfContentsBTree(String libraryType, RecordManager recMan) throws TableManagementException {
		try {
			type = libraryType;
			recordManager = recMan;
			
			// The contents tree lives in the same record manager as the data trees under TOC_NAME,
			// so a data table with that name would share this tree.
			tocBTree = BTreeUtil.getBTree(recMan, TOC_NAME);
			if (tocBTree == null) {
				tocBTree = BTreeUtil.createBTree(recMan, TOC_NAME);
			}
			
			// this converts anything that is still the old format to the new format
			updateTimestamps();
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	@Override
	public Collection<String> getEntryNames()
		throws
			TableManagementException
	{
		// A Set is used, though names read from the tree are already unique.
		Set<String> names = new HashSet<String>();
		for (TableOfContentsEntry entry : getEntries()) {
			names.add(entry.getKey().getName());
		}
		return names;
	}
	
	@Override
	public Collection<TableOfContentsEntry> getEntries()
		throws
			TableManagementException
	{
		try {
			List<TableOfContentsEntry> entries = new ArrayList<TableOfContentsEntry>();
			TupleBrowser browser = tocBTree.browse();
			Tuple tuple = new Tuple();
			while (browser.getNext(tuple)) {
				String name = (String)tuple.getKey();
				Object value = tuple.getValue();
				
				Date lastModified = null;
				
				if (value instanceof String) {
					// old table of contents format stored a String value
					// instead of a timestamp, so use the current date
					lastModified = new Date();
				}
				else {
					// Any value that is not a String must be a Long. Any other type throws
					// ClassCastException.
					lastModified = new Date((Long) value);
				}
				
				// We only store the name of the entry, so "type"
				// property doesn't technically have to be remembered
				// but should still be the right value.
				entries.add(new TableOfContentsEntry(
					new TableOfContentsEntryKey(type, name),
					null,
					lastModified
				));
			}
			return entries;
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	@Override
	public void addEntry(TableOfContentsEntry entry) throws TableManagementException {
		// The entry's own timestamp is ignored, and the current time is recorded instead.
		setLastModified(entry.getKey().getName(), new Date());
	}
	

	@Override
	public void removeEntry(String name) throws TableManagementException {
		try {
			// Removing a name that is not present does nothing.
			if (tocBTree.find(name) != null) {
				tocBTree.remove(name);
			}
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}


	@Override
	public void setLastModified(String name, Date timestamp) throws TableManagementException {
		try {
			tocBTree.insert(name, timestamp.getTime(), true);
			// This commits the whole record manager, including any pending changes to data trees
			// that share it.
			recordManager.commit();
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	@Override
	public Date getLastModified(String name) throws TableManagementException {
		try {
			Object value = tocBTree.find(name);
			// Old-format String values and missing names both give null, so entryExists is false
			// for them.
			return value != null && value instanceof Long
				? new Date( ((Long)value).longValue() )
				: null;
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}
	
	
	/**
	 * Updates any old or missing timestamps to the current date.
	 */
	private void updateTimestamps() throws TableManagementException {
		Date now = new Date();
		// All names are collected before any are written, so the tree is not changed while it is
		// being browsed.
		for (String entryName : getEntryNames()) {
			if (getLastModified(entryName) == null) {
				setLastModified(entryName, now);
			}
		}
	}
	
	@Override
	public TableOfContentsEntry getEntry(String name)
		throws
			TableManagementException
	{
		Date lastModified = getLastModified(name);
		// A missing or old-format entry gives null. The entry's middle field is always null.
		return lastModified != null
				? new TableOfContentsEntry(
					new TableOfContentsEntryKey(type, name),
					null,
					lastModified
				)
				: null;
	}

	@Override
	public boolean entryExists(String name) throws TableManagementException {
		return getLastModified(name) != null;
	}

}
