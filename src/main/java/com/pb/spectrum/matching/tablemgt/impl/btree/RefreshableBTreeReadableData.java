/*
 * Wraps a named BTree so that it can be rebuilt from a RefreshDataProvider while other threads
 * read it. Lookups and iterator creation delegate to the parent under a read lock. refresh() holds
 * the write lock while it deletes the tree, creates an empty one and inserts every provider entry,
 * storing null values as NULL_VALUE. It then commits and swaps in the new tree through setData. On
 * any failure it rolls back the record manager and rethrows the cause wrapped.
 */
package com.pb.spectrum.matching.tablemgt.impl.btree;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.RefreshDataProvider;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jdbm.RecordManager;
import jdbm.btree.BTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Refreshable BTree data implementation; reads and refreshes are guarded by a read-write lock.
 */
public class RefreshableBTreeReadableData
	extends BTreeReadableData
	implements RefreshableReadableTableManagementData {

	private static final Log log = LogFactory.getLog(RefreshableBTreeReadableData.class);

	/**
	 * May be null, in which case refresh() only takes and releases the write lock.
	 */
	private RefreshDataProvider refreshDataSource;
	/**
	 * containsKey, get and iterate take the read lock and refresh takes the write lock, so no read
	 * runs while the tree is deleted and rebuilt.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	
	public RefreshableBTreeReadableData(
			RecordManager recMan,
			String name,
			RefreshDataProvider refreshDataSource,
			TableOfContents toc
	)
		throws
			TableManagementException
	{
		super(recMan, name, toc);
		this.refreshDataSource = refreshDataSource;
	}
	
	@Override
	public String get(String key)
		throws
			TableManagementException
	{
		lock.readLock().lock();
		try {
			return super.get(key);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public boolean containsKey(String key)
		throws
			TableManagementException
	{
		lock.readLock().lock();
		try {
			return super.containsKey(key);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * iterate(String) in the parent calls this two-argument method, so by dynamic dispatch it also
	 * runs under the read lock.
	 */
	@Override
	public CloseableBidirectionalIterator<DictionaryEntry> iterate(String filterStartsWith, String jumpToStartsWith)
		throws
			TableManagementException
	{
		// The lock is held only while the browser is positioned and the iterator is built;
		// stepping through the returned iterator happens after the unlock.
		lock.readLock().lock();
		try {
			return super.iterate(filterStartsWith, jumpToStartsWith);
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public CloseableBidirectionalIterator<DictionaryEntry> iterate()
		throws
			TableManagementException
	{
		lock.readLock().lock();
		try {
			return super.iterate();
		}
		finally {
			lock.readLock().unlock();
		}
	}

	@Override
	public void refresh() throws TableManagementException {
		Iterator<DictionaryEntry> entryIter = null;
		lock.writeLock().lock();
		try {
			// A null provider leaves the current tree and the timestamp untouched.
			if (refreshDataSource != null) {
				if (log.isDebugEnabled()) log.debug("Refreshing " + getName() + " data");
				
				// Delete existing data content...
				BTreeUtil.deleteBTree(getRecMan(), getName());
				
				// Now load data...
				BTree data = BTreeUtil.createBTree(getRecMan(), getName());
				
				// Kept in a variable declared outside the try, so that the finally block can close
				// it even when an insert fails.
				entryIter = refreshDataSource.iterator();
				while (entryIter.hasNext()) {
					DictionaryEntry entry = entryIter.next();
					// With replace set to false, a key the provider repeats keeps the value
					// inserted first.
					data.insert(
						entry.key,
						entry.value == null ? NULL_VALUE : entry.value,
						false  // replace
					);
				}

				// Save it...
				getRecMan().commit();
				// The new tree is swapped in only after the commit, so reads never see a tree
				// whose load failed.
				setData(data);
			}
		}
		catch (Exception e) {
			// Rollback discards the delete and the inserts made since the last commit; if it
			// fails, that is logged and the original exception is still thrown.
			try {
				getRecMan().rollback();
			}
			catch (IOException e1) {
				log.error("Unable to rollback refresh data", e1);
			}
			throw new TableManagementException(e);
		}
		finally {
			// The write lock is released before the provider's iterator is closed, so readers can
			// resume while close runs.
			lock.writeLock().unlock();
			// The provider's iterator is closed on success and on failure alike.
			if (entryIter instanceof CloseableIterator) {
				((CloseableIterator)entryIter).close();
			}
		}
	}
	
}
