/*
 * Opens one RecordManager in a data directory, with a BTree-backed table of contents on it, and
 * hands out readable, writable and refreshable views of named trees that all share that manager
 * and table of contents. refresh() opens a new manager and builds a new table of contents; views
 * obtained earlier keep the references they were given. getRefreshableData compares the provider's
 * timestamp with the recorded one to decide whether to reload at once, and close() closes the
 * current shared manager.
 */
package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.RefreshDataProvider;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableManagementRefreshableData;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jdbm.RecordManager;

/**
 * Table Management data source factory implementation that uses {@link jdbm.btree.BTree}
 * objects internally to store data within {@link RecordManager} storage.
 *
 */
public class BTreeTableManagementDataFactory implements TableManagementRefreshableData {

	private String recordManagerName;
	/**
	 * Replaced on every refresh(); it is null until the constructor's call to refresh() completes.
	 */
	private RecordManager recordManager;
	private File dataDir;
	private TableOfContents toc;
	/**
	 * Passed to TableOfContentsBTree, which uses it as the type in every entry key it builds.
	 */
	private String libraryType; 

	public BTreeTableManagementDataFactory(
			String libraryType,
			File dataDir,
			String recordManagerName
	)
		throws TableManagementException
	{
		this.libraryType = libraryType;
		this.dataDir = dataDir;
		// A missing directory is created along with its parents; if mkdirs fails, construction
		// stops before any manager is opened.
		if (!dataDir.exists()) {
			if (!dataDir.mkdirs()) {
				throw new TableManagementException("Unable to create directory: " + dataDir);
			}
		}
		this.recordManagerName = recordManagerName;
		// This call is required, because recordManager and toc stay null until it runs and every
		// getter passes them on.
		refresh();
	}
	
	public ReadableTableManagementData getReadableData(String name)
		throws
			TableManagementException
	{
		// Each call builds a new view, and the BTreeReadableData constructor creates the named
		// tree if it is absent.
		return new BTreeReadableData(recordManager, name, toc);
	}
	
	public WritableTableManagementData getWritableData(String name)
		throws
			TableManagementException
	{
		return new BTreeWritableData(recordManager, name, toc);
	}
	
	public RefreshableReadableTableManagementData getRefreshableData(
			String name,
			RefreshDataProvider refreshProvider
	)
		throws
			TableManagementException
	{
		RefreshableReadableTableManagementData data =
			new RefreshableBTreeReadableData(recordManager, name, refreshProvider, toc);

		// If the refresh source is newer, refresh the local data now.
		Date lastModified = refreshProvider.getLastModified();
		Date lastRefreshed = toc.getLastModified(name);
		
		// A reload happens only when the provider reports a time and there is either no recorded
		// time or an earlier one. For example, recorded 1000 ms and provider 2000 ms reloads,
		// while equal times skip; a null provider time never reloads.
		if (lastModified != null && (lastRefreshed == null || lastRefreshed.getTime() < lastModified.getTime())) {
			data.refresh();
			// The provider's own timestamp is stored, not the current time, so a later call with
			// an unchanged provider finds equal times and skips.
			toc.setLastModified(name, lastModified);
		}
		return data;
	}
	
	public TableOfContents getTableOfContents() {
		return toc;
	}
	
	@Override
	public void removeData(String name) throws TableManagementException {
		try {
			// The tree is deleted before the table-of-contents entry, so if deleteBTree throws,
			// the entry is kept.
			BTreeUtil.deleteBTree(recordManager, name);
			toc.removeEntry(name);
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	public void refresh() throws TableManagementException {
		try {
			recordManager = BTreeUtil.createRecordManager(dataDir, recordManagerName);
			toc = new TableOfContentsBTree(libraryType, recordManager);
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}

	public void close()
		throws
			TableManagementException
	{
		try {
			recordManager.close();
		}
		catch (IOException e) {
			throw new TableManagementException(e);
		}
	}
	
}
