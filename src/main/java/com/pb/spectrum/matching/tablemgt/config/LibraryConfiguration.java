/*
 * Manages the dictionaries of one named library by pairing two stores: base tables from a B-tree
 * factory at the given location, and user tables from an entity-manager factory backed by the
 * key-value and table-of-contents providers. Dictionary names pass through the optional
 * compatibility map before lookup. Opening or creating a dictionary reads base data either from
 * the dictionary itself or from the base name recorded in the user table of contents, calls
 * createData on the user side, and wraps both in a DictionaryConfiguration. Name listings draw on
 * the tables of contents of both factories.
 */
package com.pb.spectrum.matching.tablemgt.config;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;
import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContentsEntry;
import com.pb.spectrum.matching.tablemgt.WritableTableManagementData;
import com.pb.spectrum.matching.tablemgt.impl.btree.BTreeTableManagementDataFactory;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.EntityManagerTableManagementDataFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

public class LibraryConfiguration {
	
	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(LibraryConfiguration.class);

    private String name;
    private DictionaryNameCompatibilityMap dictionaryNameCompatibilityMap;
    private EntityManagerTableManagementDataFactory userDataFactory;
    private BTreeTableManagementDataFactory baseDataFactory;

    /**
     * Builds the user factory first and then the base factory, named "cdq-" plus the library name
     * under the given location. A TableManagementException from either factory is wrapped in
     * TableManagementConfigException.
     */
    public LibraryConfiguration(
    		File location, String name,
            DictionaryNameCompatibilityMap dictionaryNameCompatibilityMap,
            KeyValuePairConfigurationProvider keyValuePairConfigurationProvider,
            TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider) throws TableManagementConfigException {
    	
        this.name = name;
        this.dictionaryNameCompatibilityMap = dictionaryNameCompatibilityMap;
        
        try {
            this.userDataFactory = new EntityManagerTableManagementDataFactory(name,
            		keyValuePairConfigurationProvider,
            		tableOfContentsConfigurationProvider);
            
        	// Initialize base dictionaries
            this.baseDataFactory = new BTreeTableManagementDataFactory(name, location, "cdq-" + this.name + "-base");
        } catch (TableManagementException e) {
            throw new TableManagementConfigException(e);
        }
    }

	public String getName() {
        return name;
    }

	public BTreeTableManagementDataFactory getBaseDataFactory() {
		return this.baseDataFactory;
	}

    /**
     * The base name comes from the user table-of-contents entry, or defaults to the converted name
     * itself. The private overload then converts the dictionary name a second time.
     */
    public DictionaryConfiguration getDictionary(String dictionaryName) throws TableManagementException {
        String convertedName = getDictionaryName(dictionaryName);
        return getDictionary(dictionaryName, lookupBaseDictionaryName(convertedName, convertedName));
    }

    public String getBaseDictionaryName(String dictionaryName) throws TableManagementException {
        String convertedName = getDictionaryName(dictionaryName);
        return lookupBaseDictionaryName(convertedName, convertedName);
    }

	/**
	 * The HashSet removes names present in both stores, so the returned order is unspecified.
	 */
	public List<String> getDictionaryNames() throws TableManagementConfigException {
		try {
			Set<String> names = new HashSet<String>();
			names.addAll(this.baseDataFactory.getTableOfContents().getEntryNames());
			names.addAll(this.userDataFactory.getTableOfContents().getEntryNames());
			return new ArrayList<String>(names);
		} catch (TableManagementException e) {
			throw new TableManagementConfigException(e);
		}
	}

	/**
	 * This method returns just the user-defined dictionary names, or null if there are none
	 * @throws TableManagementConfigException
	 */
	public List<String> getUserDefinedDictionaryNames() throws TableManagementConfigException {
		try {
			Collection<String> baseEntries = this.baseDataFactory.getTableOfContents().getEntryNames();
			Collection<String> userEntries = this.userDataFactory.getTableOfContents().getEntryNames();
			return getUserDataEntries(baseEntries, userEntries);
		} catch (TableManagementException e) {
			throw new TableManagementConfigException(e);
		}
	}

	/**
	 * Keeps the user names that are absent from the base names, in user order. It returns null
	 * rather than an empty list when none remain, including when userEntries is null.
	 */
	private List<String> getUserDataEntries(Collection<String> baseEntries, Collection<String> userEntries) {
		List<String> userDataEntries = null;
		if (userEntries != null) {
			for (String userData : userEntries) {	
				if (baseEntries != null && baseEntries.contains(userData)) {
					continue;
				}
				if (userDataEntries == null) {
					userDataEntries = new ArrayList<String>();
				}
				userDataEntries.add(userData);
			}
		}
		return userDataEntries;
	}
    
	/**
	 * Both checks look up the name exactly as given, without passing it through the compatibility
	 * map.
	 */
	public boolean dictionaryExists(String dictionaryName) throws TableManagementConfigException {
		try {
			return baseDictionaryExists(dictionaryName) || userDictionaryExists(dictionaryName);
		} catch (TableManagementException e) {
			throw new TableManagementConfigException(e);
		}
	}

	public boolean baseDictionaryExists(String dictionaryName) throws TableManagementException {
		return this.baseDataFactory.getTableOfContents().getEntryNames().contains(dictionaryName);
	}

	public boolean userDictionaryExists(String dictionaryName) throws TableManagementException {
		return this.userDataFactory.getTableOfContents().getEntryNames().contains(dictionaryName);
	}

    /**
     * Only false is accepted here, because true throws IllegalArgumentException. The
     * three-argument overload is then called with no base name.
     */
    public DictionaryConfiguration createDictionary(String dictionaryName, boolean userDictionary)
            throws TableManagementException {
        
        if (userDictionary) {
            throw new IllegalArgumentException("Use createUserDictionary to create dictionary");
        }
        
        return createDictionary(dictionaryName, null, userDictionary);
    }

    /**
     * Giving a base name always creates a user dictionary.
     */
    public DictionaryConfiguration createDictionary(String dictionaryName, String baseDictionaryName) throws TableManagementException {
        return createDictionary(dictionaryName, baseDictionaryName, true);
    }

    /**
     * createData is called on every call, including plain opens from getDictionary(String). The
     * base data is read from baseDictionaryName unless it is null or "", in which case the
     * dictionary's own name is used. createData receives baseDictionaryName unconverted.
     */
    private DictionaryConfiguration getDictionary(String dictionaryName, String baseDictionaryName) throws TableManagementException {
        try {
        	String updatedDictionaryName = getDictionaryName(dictionaryName);

        	// read base data of baseDictionaryName if specified, else of dictionaryName
        	String updatedBaseDictionaryName = getDictionaryName(baseDictionaryName != null && !baseDictionaryName.equals("") ? baseDictionaryName : dictionaryName);
        	ReadableTableManagementData baseData = this.baseDataFactory.getReadableData(updatedBaseDictionaryName);
            
            this.userDataFactory.createData(updatedDictionaryName, baseDictionaryName);

            WritableTableManagementData userData = this.userDataFactory.getWritableData(updatedDictionaryName, false);

            return new DictionaryConfiguration(this, updatedDictionaryName, baseData, userData);
            
        } catch (TableManagementException e) {
            throw new TableManagementConfigException(e);
        }
    }
    
    /**
     * Creates a dictionary, copying the user entries of the base dictionary if one is given
     * @param dictionaryName
     * @param baseDictionaryName
     * @param userDictionary
     * @throws TableManagementException
     */
	@Transactional
    public DictionaryConfiguration createDictionary(String dictionaryName, String baseDictionaryName, boolean userDictionary)
            throws TableManagementException {
        
    	// For example, creating X based on Y, where Y's user table of contents records base Z,
    	// makes X read base data from Z and copy Y's user rows. If Y records no base, Y itself is
    	// the base. With no base name, the base is "", which getDictionary treats as X's own name.
    	String convertedName = getDictionaryName(dictionaryName);

    	String convertedBaseName = getDictionaryName(baseDictionaryName);
    	String baseBaseDictionaryName = null;
    	if (convertedBaseName != null) {
    		// preserve base of base
    		baseBaseDictionaryName = lookupBaseDictionaryName(convertedBaseName, null);
    	}
    	if (baseBaseDictionaryName == null) {
    		if (convertedBaseName == null) {
	            baseBaseDictionaryName = "";
			} else {
	            baseBaseDictionaryName = convertedBaseName;
			}
        }
        
        // Create
       DictionaryConfiguration newDictionary = getDictionary(convertedName, baseBaseDictionaryName);
        
        // copy values if basing on existing dictionary
        if (convertedBaseName != null) {
	        // Each copied row goes through put. Values equal to the new base are dropped, and null
	        // masks become masks through remove. The iterator is closed in the finally block even
	        // when a put fails.
	        CloseableIterator<DictionaryEntry> iterator = this.userDataFactory.getReadableData(convertedBaseName, false).iterate();
        	try {
	        	while (iterator.hasNext()) {
	                DictionaryEntry entry = iterator.next();
	                newDictionary.put(entry.key, entry.value);
	            }
	        } finally {
	            iterator.close();
	        }
        }

    	return newDictionary;
    }

	/**
	 * Removes the user data of the dictionary
	 * @param dictionaryName
	 * @throws TableManagementException
	 */
	public void removeDictionary(String dictionaryName) throws TableManagementException {
		String convertedName = getDictionaryName(dictionaryName);
        this.userDataFactory.removeData(convertedName);
    }

	/**
	 * Both timestamp methods read the user table of contents under the converted name.
	 */
	public Date getLastModified(String dictionaryName) throws TableManagementException {
        return this.userDataFactory.getTableOfContents().getLastModified(getDictionaryName(dictionaryName));
    }

	public void updateLastModified(String dictionaryName) throws TableManagementException {
        // The timestamp is the current time, stored under the converted name.
        this.userDataFactory.getTableOfContents().setLastModified(getDictionaryName(dictionaryName), new Date());
    }

    private String getDictionaryName(String name) {
        // Without a compatibility map, the name is used unchanged.
        return dictionaryNameCompatibilityMap != null ? dictionaryNameCompatibilityMap.getName(name) : name;
    }

    /**
     * The default is returned when there is no table-of-contents entry or when the entry records
     * no base name.
     */
    private String lookupBaseDictionaryName(String convertedName, String defaultName) throws TableManagementException {
        TableOfContentsEntry entry = this.userDataFactory.getTableOfContents().getEntry(convertedName);
        String baseName = entry != null ? entry.getBaseDictionaryName() : null;
        return baseName != null ? baseName : defaultName;
    }

	/**
	 * Only the B-tree base factory is closed here.
	 */
	public void close() throws TableManagementException {

		this.baseDataFactory.close();
	}
}
