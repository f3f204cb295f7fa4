/*
 * Serves lookups from a named BTree in a RecordManager and rebuilds that tree from a
 * DictionaryReader when the source is newer than the last update. A read-write lock lets gets run
 * side by side, while refresh holds the write lock across the delete, recreate and reinsert, so no
 * lookup sees a half-built tree.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.config.TableManagementConfigException;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jdbm.RecordManager;
import jdbm.btree.BTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of a dictionary cache that keeps its entries
 * in a BTree.
 */
public class BTreeDictionaryCache implements DictionaryCache {
    private static final Log log = LogFactory.getLog(BTreeDictionaryCache.class);
    
    private RecordManager recMan;
    private String name;
    private BTree btree;
    private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    BTreeDictionaryCache(RecordManager recMan, String name) throws IOException {
        this.recMan = recMan;
        this.name = name;
        this.btree = BTreeUtil.getBTree(recMan,name);
    }

    @Override
    public String get(String key) {
        // The read lock keeps get out while refresh replaces or fills the tree; IOException is
        // wrapped because the interface declares no checked exceptions.
        rwl.readLock().lock();
        try {
            return (String) btree.find(key);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public long refresh(Date lastModified, Date lastUpdated, DictionaryReader reader) throws TableManagementException {
        long count = 0;

        // Rebuilds when either date is missing or the source was modified after the last update;
        // otherwise it returns 0 without locking.
        if(       (lastModified == null)
               || (lastUpdated == null)
               || (lastModified.after(lastUpdated)))  {
        		log.info("Refreshing runtime cache: " + name);
	        rwl.writeLock().lock();
	        try {
	            BTreeUtil.deleteBTree(recMan,name);
	            btree = BTreeUtil.createBTree(recMan,name);

	            // Save the recreated tree before inserting entries
	            recMan.commit();

	            Iterator<DictionaryEntry> iter = reader.getIterator();
	            while(iter.hasNext()) {
	                DictionaryEntry entry = iter.next();
	                btree.insert(entry.key,entry.value,false);
	                count++;
	                // Commits in batches of 100000 inserts, so after entries 100000 and 200000;
	                // the finally block commits the remainder.
	                if (count % 100000  == 0) {
						recMan.commit();
	                }
	            }

	        } catch (IOException e) {
                throw new TableManagementConfigException(e);
            } finally {
	            // The nested finally releases the write lock even when this last commit throws.
	            try {
					recMan.commit();
				} catch (IOException e) {
					throw new TableManagementConfigException(e);
				} finally {
                    rwl.writeLock().unlock();
	            }
	        }        
        }
        
        return count;
    }

}
