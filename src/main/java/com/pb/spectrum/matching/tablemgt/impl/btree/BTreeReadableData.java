package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.io.IOException;
import java.util.Date;

import jdbm.RecordManager;
import jdbm.btree.BTree;
import jdbm.helper.TupleBrowser;

/**
 * Readable table management data implementation that uses {@link jdbm.btree.BTree} storage.
 * 
 * @see BTreeTableManagementDataFactory
 */
public class BTreeReadableData implements ReadableTableManagementData {
	// Type-safe marker object to substitute for null values, so that we can handle null values in the BTree.
	public static final NullMarker NULL_VALUE = NullMarker.VALUE;
	
	private String name;
	private BTree data;
	private RecordManager recMan;
	private TableOfContents toc;
	
	public BTreeReadableData(
			RecordManager recMan,
			String name,
			TableOfContents toc
	) throws TableManagementException {
		try {
			assert recMan != null;
			assert name != null;
			
			this.name = name;
			this.recMan = recMan;
			this.toc = toc;
			
			// Opens the tree stored under this name, or creates an empty one on first use, so a
			// new table reads as empty instead of failing.
			data = BTreeUtil.getBTree(recMan, name);
			if (data == null) {
				data = BTreeUtil.createBTree(recMan, name);
			}
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public boolean containsKey(String key)
		throws
			TableManagementException
	{
		try {
			return data.find(key) != null;
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}
	
	@Override
	public String get(String key) throws TableManagementException {
		try {
			Object value = data.find(key);
			// A stored NullMarker means the key is present with a null value. get returns null for
			// that and for a missing key alike, so only containsKey tells the two apart.
			if (value instanceof NullMarker) {
				return null;
			}
			else {
				return (String) value;
			}
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	@Override
	public CloseableBidirectionalIterator<DictionaryEntry> iterate() throws TableManagementException {
		try {
			return new TupleIterator(data.browse());
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}
	
	@Override
	public CloseableBidirectionalIterator<DictionaryEntry> iterate(String filterStartsWith) throws TableManagementException {
		return iterate(filterStartsWith, "");
	}
	
	@Override
	public CloseableBidirectionalIterator<DictionaryEntry> iterate(String filterStartsWith, String jumpToStartsWith) throws TableManagementException {
		try {
			TupleBrowser browser = null;

			// Pick the key to start browsing at. With a filter, start at the filter prefix when the
			// jump target sorts before it, just past the filtered range when the jump target sorts
			// after it, and at the jump target itself when it lies within the filtered range.
			// TupleIterator applies the filter while iterating.
			if (filterStartsWith != null || !"".equals(jumpToStartsWith)) {
				String browseKey;
				
				if (filterStartsWith == null) {
					browseKey = jumpToStartsWith;
				}
				else if ("".equals(jumpToStartsWith)) {
					browseKey = filterStartsWith;
				}
				else if (jumpToStartsWith == null) {
					if ("".equals(filterStartsWith)) {
						// With no jump target and an empty filter there is no bound to start from.
						browseKey = null;
					}
					else {
						// With no jump target, browsing starts just past the filtered range. For
						// example, filter "ab" starts at "ac".
						browseKey = incrementString(filterStartsWith);
					}
				}
				else {
					// Only the jump target's first filter-length characters are compared. With
					// filter "ab": jump "abx" starts at "abx", jump "b" starts at "ac", and jump
					// "a" starts at "ab".
					int filterLength = filterStartsWith.length();
					String jumpToPrefix = jumpToStartsWith.length() < filterLength
						? jumpToStartsWith
						: jumpToStartsWith.substring(0, filterLength);
					int comparison = jumpToPrefix.compareTo( filterStartsWith );
					if (comparison > 0) {
						browseKey = incrementString(filterStartsWith);
					}
					else if (comparison < 0) {
						browseKey = filterStartsWith;
					}
					else {
						browseKey = jumpToStartsWith;
					}
				}
				
				browser = data.browse(browseKey);
			}
			
			// Neither a filter nor a jump target was given, so browsing starts at the first key.
			if (browser == null) {
				browser = data.browse();
			}
			// The start key only positions the browser. TupleIterator still checks each key
			// against the filter.
			return new TupleIterator(browser, filterStartsWith);
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}
	
	// Returns the string with its last character incremented, i.e. the first key past all keys with this prefix.
	private String incrementString(String s) {
		// s must be non-empty. Callers never pass an empty filter here, because an empty filter
		// makes every jump prefix compare equal. For example, "ab" becomes "ac".
		int length = s.length();
		
		char lastChar = s.charAt(length-1);

		return new StringBuilder()
			.append( s.substring(0, length-1) )
			.append( ++lastChar )
			.toString();
			
	}
	
	protected BTree getData() {
		return data;
	}
	protected void setData(BTree data) {
		this.data = data;
	}
	protected RecordManager getRecMan() {
		return recMan;
	}
	
	@Override
	public Date getLastModified() throws TableManagementException {
		return toc.getLastModified(name);
	}
}
