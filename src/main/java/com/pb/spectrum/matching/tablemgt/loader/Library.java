/*
 * Manages a named set of dictionaries kept in two jdbm stores, a base store and a user store, each
 * holding its own table-of-contents tree. The constructor opens both stores, reads the optional
 * tablemanagement properties file and builds a Dictionary for every name in the table of contents.
 * The create, remove and clear methods keep the in-memory map, the trees and the table of contents
 * in step, and names pass through a compatibility map first. Changes stay pending until commit,
 * which also resets each dictionary's cached reader, or rollback; close shuts both stores.
 */
package com.pb.spectrum.matching.tablemgt.loader;

import com.pb.spectrum.matching.tablemgt.BTreeUtil;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMapImpl;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javolution.util.FastMap;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.btree.BTree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Library {

    private static final Log log = LogFactory.getLog(Library.class);

    
    private static final String TABLEMANAGEMENT_PROPERTIES_SUFFIX = ".properties";

    private static final String  TABLEMANAGEMENT_PROPERTIES_PREFIX = "tablemanagement-";
    
    private static final String TOC_NAME = "__CDQ_TOC_BTREE__";

    private String name;
    private RecordManager baseRecMan;
    private RecordManager userRecMan;
    private TableOfContents toc;
    /**
     * A shared map, so getDictionary and the name lists can read it while the synchronized methods
     * change it; keys are names after compatibility mapping.
     */
    private Map<String, Dictionary> dictionaries = new FastMap().shared();
    private DictionaryNameCompatibilityMap nameCompatMap;
    private Properties properties;

    public Library(File location, String name) throws IOException {
        // The directory must exist or be creatable; a null location also falls to the else branch
        // and raises IOException.
        if ((location != null) && (location.exists() || location.mkdirs())) {

            this.name = name;
            // Each store gets its own files, named after the library with a -base or -user suffix
            // inside location.
            baseRecMan = RecordManagerFactory.createRecordManager(location.getAbsolutePath() + "/" + this.name + "-base");
            userRecMan = RecordManagerFactory.createRecordManager(location.getAbsolutePath() + "/" + this.name + "-user");
            BTree baseTOCTree = getBTree(baseRecMan, TOC_NAME);
            BTree userTOCTree = getBTree(userRecMan, TOC_NAME);
            toc = new TableOfContents(
                    baseTOCTree != null ? baseTOCTree : createBTree(baseRecMan, TOC_NAME),
                    userTOCTree != null ? userTOCTree : createBTree(userRecMan, TOC_NAME));

            // Properties must be loaded before loadDictionaries, because each Dictionary
            // constructor reads its MEMORY or DISK reader mode from them.
            properties = loadProperties(name,location);
            loadDictionaries();
        } else {
            throw new IOException("Unable to create library directory " + location);
        }

    }

    /**
     * Names from the table of contents are used as stored, without compatibility mapping;
     * loadDictionary already puts each one in the map.
     */
    private void loadDictionaries() throws IOException {
        Collection<String> names = toc.getEntries();
        for (String name : names) {
            dictionaries.put(name, loadDictionary(name));
        }
    }

    /**
     * Returns empty properties when the file is absent, so every dictionary falls back to the
     * default reader mode.
     */
    private Properties loadProperties(String libraryName, File location) throws IOException {
        // See if there are any table management properties
        Properties tableManagementProperties = new Properties();
        File tableManagementPropertiesFile = new File(location, TABLEMANAGEMENT_PROPERTIES_PREFIX + libraryName + TABLEMANAGEMENT_PROPERTIES_SUFFIX);

        if(tableManagementPropertiesFile.exists()) {
            try (FileReader reader = new FileReader(tableManagementPropertiesFile)) {
                tableManagementProperties.load(reader);
            }
        }

        return tableManagementProperties; 
    }

    public List<String> getDictionaryNames() {
        return new ArrayList<String>(dictionaries.keySet());
    }

    /**
     * Returns a list of dictionary names (as Strings)
     * that are from base (ie not user defined)
     */
    public List<String> getShippedDictionaryNames() throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        // A dictionary counts as shipped when a tree of its name exists in the base store; each
        // check reads the store.
        for (String key : dictionaries.keySet()) {
            if (getBTree(baseRecMan, key) != null) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * Returns a list of dictionary names (as Strings)
     * that are user defined (ie not from base)
     */
    public List<String> getUserDefinedDictionaryNames() throws IOException {
        ArrayList<String> list = new ArrayList<String>();
        for (String key : dictionaries.keySet()) {
            if (getBTree(baseRecMan, key) == null) {
                list.add(key);
            }
        }
        return list;
    }

    /**
     * Deletes a dictionary from the baseRecman.
     * If the user version exists, it still remains
     * 
     * @param name - the name of the dictionary to delete
     * @return true if deleted, false if not
     */
    public boolean dictionaryNameRemove(String name)
            throws IOException
    {
        // Deletes only the base tree and drops the name from the map; the user tree and the
        // table-of-contents entry stay, so reopening the library loads the dictionary again.
        String dictName = getDictionaryName(name);
        deleteBTree(baseRecMan, dictName);
        return dictionaries.keySet().remove(dictName);
    }

    public boolean dictionaryExists(String name) {
        return dictionaries.keySet().contains(getDictionaryName(name));
    }

    public synchronized Dictionary createDictionary(String name) throws IOException {
        return createDictionary(name, false);
    }

    public void setDictionaryNameCompatibilityMap(DictionaryNameCompatibilityMap map) {
        nameCompatMap = map;
    }

    synchronized Dictionary createDictionary(String name, boolean includeBase) throws IOException {
        String dictName = getDictionaryName(name);
        if (dictionaryExists(dictName)) {
            throw new IllegalArgumentException("Dictionary of that name already exists");
        }

        // Reuses a user tree left under this name, so earlier user entries come back with the new
        // dictionary.
        BTree userTree = getBTree(userRecMan, dictName);
        userTree = (userTree != null) ? userTree : createBTree(userRecMan, dictName);
        BTree baseTree = null;
        // Without includeBase the dictionary has no base tree, so its putBase and removeBase throw
        // and all data lives in the user tree.
        if (includeBase) {
            baseTree = getBTree(baseRecMan, dictName);
            baseTree = (baseTree != null) ? baseTree : createBTree(baseRecMan, dictName);
        }

        Dictionary dict = new Dictionary(dictName, baseTree, userTree,properties);
        dictionaries.put(dictName, dict);
        toc.addEntry(dictName);
        return dict;
    }

    synchronized void removeDictionary(String name) throws IOException {
        if (name == null) {
            throw new IllegalArgumentException("Cannot remove dictionary with null name");
        }

        String dictName = getDictionaryName(name);
        // Deleting the user tree discards all overrides; if a base tree remains the dictionary is
        // rebuilt over it with an empty user tree, otherwise the name leaves the table of
        // contents.
        dictionaries.remove(dictName);
        deleteBTree(userRecMan, dictName);

        BTree baseTree = getBTree(baseRecMan, dictName);
        if (baseTree == null) {
            toc.removeEntry(dictName);
        } else if (!dictionaries.containsKey(dictName)) {
            BTree userTree = createBTree(userRecMan, dictName);
            Dictionary dict = new Dictionary(dictName, baseTree, userTree,properties);
            dictionaries.put(dictName, dict);
        }
    }

    /**
     * Replaces the base tree with an empty one but keeps the user overrides, and registers the
     * dictionary whether or not it was known before.
     */
    synchronized void clearDictionaryBase(String name) throws IOException {
        String dictName = getDictionaryName(name);
        BTree userTree = getBTree(userRecMan, dictName);
        userTree = (userTree != null) ? userTree : createBTree(userRecMan, dictName);

        deleteBTree(baseRecMan, dictName);
        BTree baseTree = createBTree(baseRecMan, dictName);


        Dictionary dict = new Dictionary(dictName, baseTree, userTree,properties);
        dictionaries.put(dictName, dict);
        toc.addEntry(dictName);
    }

    public Dictionary getDictionary(String name) {
        String dictName = getDictionaryName(name);
        return dictionaries.get(dictName);
    }

    /**
     * Missing user trees are created so each loaded dictionary can take overrides; the base tree
     * stays null for user-defined dictionaries.
     */
    private Dictionary loadDictionary(String name) throws IOException {
        BTree userTree = getBTree(userRecMan, name);
        if (userTree == null) {
            userTree = createBTree(userRecMan, name);
        }
        BTree baseTree = getBTree(baseRecMan, name);
        Dictionary dict = new Dictionary(name, baseTree, userTree,properties);
        dictionaries.put(name, dict);
        return dict;
    }

    /**
     * Commits the data to disk by doing commit() for userRecMan and baseRecMan and
     * then calls Dictionary.reset() for each dictionary
     *
     * @throws IOException
     */
    public synchronized void commit() throws IOException {
        // Resetting drops each cached reader, so a MEMORY dictionary rebuilds its map from the
        // trees on its next get and sees the committed changes.
        userRecMan.commit();
        baseRecMan.commit();
        for(Dictionary dictionary : dictionaries.values()) {
            dictionary.reset();
        }
    }

    /**
     * Rolls back the uncommitted changes by doing rollback() for userRecMan and baseRecMan
     * @throws IOException
     */
    public synchronized void rollback() throws IOException {
        userRecMan.rollback();
        baseRecMan.rollback();
    }

    private void deleteBTree(RecordManager recordManager, String name) throws IOException {
        BTreeUtil.deleteBTree(recordManager, name);
    }

    private BTree createBTree(RecordManager recordManager, String name) throws IOException {
        return BTreeUtil.createBTree(recordManager,name);
    }
    
    private BTree getBTree(RecordManager recordManager, String name) throws IOException {
        return BTreeUtil.getBTree(recordManager,name);
    }
    
    /**
     * Every public entry point maps names here, so an alias reaches the same dictionary; the first
     * call without a supplied map installs the default, which stays for later calls.
     */
    private String getDictionaryName(String name) {
        if (nameCompatMap == null) {
            // using default compatibility map
            nameCompatMap = new DictionaryNameCompatibilityMapImpl();
        }
        return nameCompatMap.getName(name);
    }
    
    
    /**
     * Will attempt to close the userRecMan and baseRecMan and clean up the objects.
     *
     * If there is an exception it will throw the exception after logging the result at WARN.
     * If in DEBUG mode the stack trace of the Exception will also be logged.
     *  
     * @throws IOException
     */
    public void close() throws IOException {
        // Holds the user-store failure so the base store is still closed before it is rethrown; if
        // the base close fails too, that exception is thrown instead and the map is not cleared.
        IOException userFailure = null;
        try {
            // The user store closes first. A failure there is logged and rethrown once the base
            // store has been closed too.
            userRecMan.close();
        } catch (IOException e) {
            log.warn("Unable to close user library " + name);
            if (log.isDebugEnabled()) {
                log.debug(e);
            }
            userFailure = e;
        }

        try {
            baseRecMan.close();
        } catch (IOException e) {
            log.warn("Unable to close base library " + name);
            if (log.isDebugEnabled()) {
                log.debug(e);
            }
            throw e;
        }

        dictionaries.clear();
        if (userFailure != null) {
            throw userFailure;
        }
    }


}
