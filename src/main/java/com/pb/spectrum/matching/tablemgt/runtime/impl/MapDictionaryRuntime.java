/*
 * Serves dictionary lookups from in-memory copies of a base dictionary and a refreshable user
 * dictionary, where a user entry wins over a base entry with the same key. The constructor loads
 * the base copy and then the user copy, either on the calling thread or on background threads,
 * depending on asyncRefresh. Lookups hold the read lock and use the in-memory maps only once both
 * the base-initialized and user-refreshed flags are true; until then they query the underlying
 * data objects directly. Loads take the write lock, and an asynchronous refresh first interrupts
 * and joins any user loader still running. ReadableMap wraps each finished HashMap as read-only
 * table data.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIterator;
import com.pb.spectrum.matching.tablemgt.impl.CloseableBidirectionalIteratorAdapter;
import com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An object-level cache wrapper implementation of {@link DictionaryRuntime}.
 * 
 *
 */
public class MapDictionaryRuntime implements DictionaryRuntime
{
	private String name;
	private ReadableTableManagementData baseData;
	private RefreshableReadableTableManagementData userData;
	private final boolean asyncRefresh;
	
	/**
	 * In-memory snapshots; they are read only while isRefreshed() is true.
	 */
	private ReadableTableManagementData baseMap;
	private ReadableTableManagementData userMap;
	
	private AtomicBoolean isBaseInitialized = new AtomicBoolean(false);
	private AtomicBoolean isUserRefreshed = new AtomicBoolean(false);
	/**
	 * True while a background user loader is running; refreshAsync reads it to decide whether to
	 * interrupt userRefreshingThread.
	 */
	private AtomicBoolean isUserRefreshing = new AtomicBoolean(false);
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Log log = LogFactory.getLog(MapDictionaryRuntime.class);
	private Thread userRefreshingThread = null;
	
	/*
	 * (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime#get(java.lang.String)
	 */
	public String get(String key)
	{
		String upperCaseKey = key.toUpperCase();
		lock.readLock().lock();
		try {
			// Keys are upper-cased before lookup, so "abc" is looked up as "ABC", first in the
			// user source and then in the base source.
			return isRefreshed() ? get(baseMap, userMap, upperCaseKey) : get(baseData, userData, upperCaseKey);
		} finally {
			lock.readLock().unlock();			
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime#getBaseName()
	 */
	public String getBaseName() {
		return baseData.getName();
	}
	
	public MapDictionaryRuntime(String name, ReadableTableManagementData baseData,RefreshableReadableTableManagementData userData, boolean asyncRefresh)  throws TableManagementException
	{
		this.name = name;
		this.baseData = baseData;
		this.userData = userData;
		this.asyncRefresh = asyncRefresh;
		// In async mode both calls return once their loader threads start, so early lookups fall
		// back to baseData and userData.
		initBase();
		refresh();
	}
	
	private String get(ReadableTableManagementData baseData, ReadableTableManagementData userData, String key) {
		try {
			String upperKey = key.toUpperCase();
			// containsKey is used rather than a null check, so a user key that maps to null still
			// shadows the base value.
			return userData.containsKey(upperKey) ? userData.get(upperKey) : baseData.get(upperKey);
		} catch (TableManagementException e) {
			// Wrapped because the public get declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Initialize the Read-Only Hashmap from the specified base dictionary. 
	 * 
	 * @throws TableManagementException 
	 * 
	 */
	private void initBase() throws TableManagementException {
		if(asyncRefresh)
			initBaseAsync();
		else
			initBaseSync();
	}
	
	private void initBaseSync() throws TableManagementException {
		System.out.println("Initializing base dictionary: " + name);
		lock.writeLock().lock();
		HashMap<String,String> baseHashMap = new HashMap<String,String>();
		// Entries are copied with keys as stored, while lookups use upper-cased keys, so only keys
		// stored in upper case can match.
		CloseableIterator<DictionaryEntry> baseEntries = baseData.iterate();
		while (baseEntries.hasNext()) {
			DictionaryEntry entry = baseEntries.next();
			baseHashMap.put(entry.key, entry.value);
		}
		baseEntries.close();
		baseMap = new ReadableMap(name,baseHashMap);
		isBaseInitialized.set(true);
		lock.writeLock().unlock();
		System.out.println("Finished initializing base dictionary: " + name);
	}

	private void initBaseAsync() {
		log.info("Initializing base dictionary: " + name);
		lock.writeLock().lock();
		synchronized (this) {
			// Cleared so that lookups use baseData while the new copy loads.
			isBaseInitialized.set(false);
			try {
                Runnable refreshRunnable = new Runnable() {
                    public void run() {
                        HashMap<String, String> baseHashMap = new HashMap<String, String>();
                        try {
                            CloseableIterator<DictionaryEntry> baseEntries = baseData.iterate();
                            while (baseEntries.hasNext()) {
                                DictionaryEntry entry = baseEntries.next();
                                baseHashMap.put(entry.key, entry.value);
                            }
                            baseEntries.close();
                        } catch (TableManagementException e) {
                            throw new RuntimeException("Exception caught while loading base dictionary into memory: "
                                    + e.getMessage(), e);
                        }
                        // The map is assigned before the flag is set, so a reader that sees the
                        // flag as true also sees the new map.
                        baseMap = new ReadableMap(name, baseHashMap);
                        isBaseInitialized.set(true);
                        log.info("Finished initializing base dictionary: " + name);
                    }
                };						
                Thread baseInitializingThread = new Thread(refreshRunnable, "BaseDictionaryInit" + name);
                baseInitializingThread.start();
            } finally {
                // Released as soon as the thread starts, so the copy itself is built without
                // holding the lock.
                lock.writeLock().unlock();
            }
        }
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime#refresh()
	 */
	public void refresh() throws TableManagementException {
		if(asyncRefresh)
			refreshAsync();
		else
			refreshSync();
	}

	private void refreshSync() throws TableManagementException {
		System.out.println("Refreshing sync user dictionary: " + name);
		lock.writeLock().lock();
		try {
			// Refreshing the source first makes the copy reflect its latest contents.
			userData.refresh();
			HashMap<String,String> userHashMap = new HashMap<String,String>();
			CloseableIterator<DictionaryEntry> userEntries = userData.iterate();
			// The loop stops early if the current thread is interrupted.
			while (!Thread.currentThread().isInterrupted() && userEntries.hasNext()) {
				DictionaryEntry entry = userEntries.next();
				userHashMap.put(entry.key, entry.value);
			}
			userEntries.close();
			userMap = new ReadableMap(name,userHashMap);
			isUserRefreshed.set(true);
		} finally {
			lock.writeLock().unlock();
		}
		System.out.println("Finished sync refreshing user dictionary: " + name);
	}
	
	private void refreshAsync() throws TableManagementException {
		log.info("Refreshing user dictionary: " + name);
		lock.writeLock().lock();
		synchronized (this) {
			// A previous loader is still running; it is stopped and awaited so that two loaders
			// never write userMap at once.
			if(isUserRefreshing.get() && userRefreshingThread != null)
			{
				userRefreshingThread.interrupt();
				try {
					log.info("Interrupting thread that is refreshing user dictionary: " + name);
					userRefreshingThread.join();
				} catch (InterruptedException e) {
					// If the waiting thread is interrupted, no new refresh starts and the old
					// loader is left running. The caller keeps its interrupt status and is told
					// the refresh did not happen.
					log.info("Interrupted while interrupting thread that was refreshing user dictionary: " + name);
					lock.writeLock().unlock();
					Thread.currentThread().interrupt();
					throw new TableManagementException(e);
				}
				userRefreshingThread = null;
			}
			isUserRefreshing.set(true);
			// Cleared so that lookups read userData directly until the new copy is ready.
			isUserRefreshed.set(false);
			try {
				// The source refresh runs on the calling thread under the write lock; only the
				// copying runs in the background.
				userData.refresh();
				Runnable refreshRunnable = new Runnable() {
					public void run()  {
						try {
							HashMap<String,String> userHashMap = new HashMap<String,String>();
							try {
								CloseableIterator<DictionaryEntry> userEntries = userData.iterate();
								while (!Thread.currentThread().isInterrupted() && userEntries.hasNext()) {
									DictionaryEntry entry = userEntries.next();
									userHashMap.put(entry.key, entry.value);
								}
								userEntries.close();
							} catch (TableManagementException e) {
								throw new RuntimeException("Exception caught while loading user dictionary into memory: " + e.getMessage(), e);
							}
							userMap = new ReadableMap(name,userHashMap);
							// Thread.interrupted() also clears the status. After an interrupted
							// load the flag stays false, so reads keep going to userData until a
							// later refresh completes.
							if(Thread.interrupted()) {
								log.info("Interrupted while refreshing user dictionary: " + name);
							}
							else
							{
								isUserRefreshed.set(true);
								log.info("Finished refreshing user dictionary: " + name);
							}
						} finally {
							// Cleared in finally, even when loading throws, so the next
							// refreshAsync does not try to stop a finished thread.
							isUserRefreshing.set(false);
						}
					}
				};						
				userRefreshingThread = new Thread(refreshRunnable,"UserDictionaryRefresh" + name);
				userRefreshingThread.start();								
			} finally {
				lock.writeLock().unlock();
			}
		}
	}

	private boolean isRefreshed() {
		// Both flags must be true; for example, after a base load but during a user refresh,
		// lookups go to the underlying data.
		return isUserRefreshed.get() && isBaseInitialized.get();
	}

	/**
	 * Read-only view of a snapshot map, keyed exactly as the entries were loaded.
	 */
	private static class ReadableMap implements ReadableTableManagementData	{

		private String name;
		private Map<String,String> map;
		private Date lastModified;
		private ReadableMap(String name, Map<String,String> map) {
			this.name = name;
			this.map = map;
			// Records when the snapshot was built, not when the source data changed.
			this.lastModified = new Date();
		}
		
		public String getName() {
			return name;
		}

		public boolean containsKey(String key) throws TableManagementException {
			return this.map.containsKey(key);
		}

		public String get(String key) throws TableManagementException {
			return this.map.get(key);
		}

		public CloseableBidirectionalIterator<DictionaryEntry> iterate()
				throws TableManagementException {
			// Walks the map's entry set in HashMap order; remove is unsupported and close releases
			// nothing.
			CloseableIterator<DictionaryEntry> closeableIterator = new CloseableIterator<DictionaryEntry>() {
				Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();

				public boolean hasNext() {
					return iter.hasNext();
				}

				public DictionaryEntry next() {
					return createEntry(iter.next());
				}

				public void remove() {
					throw new UnsupportedOperationException();
				}

				public void close() {
				}
				
				protected DictionaryEntry createEntry(Map.Entry<String,String> entry) {
			        DictionaryEntry dictionaryEntry = null;
			        if (entry != null) {
			        	dictionaryEntry = new DictionaryEntry(entry.getKey(), entry.getValue());
			        }
			        return dictionaryEntry;
				}
			};
			// Wrapped to satisfy the bidirectional return type.
			return new CloseableBidirectionalIteratorAdapter<DictionaryEntry>(closeableIterator);
		}

		public CloseableBidirectionalIterator<DictionaryEntry> iterate(
				String filterStartsWith) throws TableManagementException {
			// Prefix-filtered iteration is not supported on the snapshot.
			throw new UnsupportedOperationException();
		}

		public CloseableBidirectionalIterator<DictionaryEntry> iterate(
				String filterStartsWith, String jumpToStartsWith)
				throws TableManagementException {
			throw new UnsupportedOperationException();
		}

		public Date getLastModified() throws TableManagementException {
			return this.lastModified;
		}

	}
	
}
