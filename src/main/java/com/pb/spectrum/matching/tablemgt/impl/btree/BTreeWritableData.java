package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.config.TableManagementConfigException;

import java.io.IOException;

import jdbm.RecordManager;

/**
 * Writable table management data implementation that uses {@link jdbm.btree.BTree} storage.
 */
public class BTreeWritableData extends BTreeReadableData implements WritableTableManagementData {
	
	public BTreeWritableData(
			RecordManager recMan,
			String name,
			TableOfContents toc
	) throws TableManagementException {
		super(recMan, name, toc);
	}
	
	@Override
	public String put(String key, String newValue)
		throws
			TableManagementException
	{
		try {
			// A null value is stored as NULL_VALUE so the key stays present. replace=true
			// overwrites an existing value, and the previous value is returned (null for NULL_VALUE).
			Object oldValue = getData().insert(
				key,
				newValue != null ? newValue : NULL_VALUE,
				true  // replace
			);
			return oldValue instanceof NullMarker ? null : (String) oldValue;
		}
		catch (IOException e) {
			throw new TableManagementConfigException(e);
		}
	}
	
	@Override
	public void remove(String key)
		throws
			TableManagementException
	{
		try {
			// Removes the key along with any NULL_VALUE stored under it.
			getData().remove(key);
		}
		catch (IOException e) {
			throw new TableManagementConfigException(e);
		}
	}
	
}
