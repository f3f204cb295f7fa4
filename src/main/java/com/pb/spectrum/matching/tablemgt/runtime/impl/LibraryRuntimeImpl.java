package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.impl.base.BaseRuntimeDataFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.user.UserRuntimeDataFactory;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javolution.util.FastMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the default implementation of LibraryRuntime. It is used to manage runtimes for
 * dictionaries in the Library.
 * <p/>
 * A runtime can be retrieved by name via {@link #getDictionary(String)}.
 *
 * @see com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime
 */
public class LibraryRuntimeImpl implements LibraryRuntime {

    /**
     * Reference to Commons Logging for this class.
     */
    private static final Log log = LogFactory.getLog(LibraryRuntimeImpl.class);

    /**
     * Must equal LibraryRuntimeFactoryImpl.PROPERTY_READER_ASYNC_REFRESH, because that factory
     * writes the value this class reads.
     */
    public static final String PROPERTY_READER_ASYNC_REFRESH = "reader.async.refresh";


    // The name of this library.
    private String name;
    // The factories providing the base and user data layers.
    private BaseRuntimeDataFactory baseDataFactory;
    private UserRuntimeDataFactory userDataFactory;
    // This is a collection of (in-memory) dictionaries.
    private Map<String, DictionaryRuntime> dictionaries = new FastMap().shared();
    // The configuration properties.
    private Properties properties;
    /** the DictionaryNameCompatibilityMap used to translate dictionary names. */
    private DictionaryNameCompatibilityMap compatMap;

    /**
     * Creates a new LibraryRuntimeImpl for the named library using the specified properties for
     * configuring this library, and the specified DataFactory objects to create read-only data
     * layers.
     *
     * @param name           the name of the library
     * @param properties     the properties used to configure this library
     * @param baseDataFactory the factory for the base data layer
     * @param userDataFactory the factory for the user data layer
     * @param compatMap a DictionaryNameCompatibilityMap use to translate dictionary names.
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          declared for callers
     */
    public LibraryRuntimeImpl(String name,
                              Properties properties,
                              BaseRuntimeDataFactory baseDataFactory,
                              UserRuntimeDataFactory userDataFactory,
                              DictionaryNameCompatibilityMap compatMap) throws TableManagementException {
        this.name = name;
        this.properties = properties;
        this.baseDataFactory = baseDataFactory;
        this.userDataFactory = userDataFactory;
        this.compatMap = compatMap;
    }

    /**
     * This method returns the name of this library.
     *
     * @return the name of this library
     */
    public String getName() {
        return name;
    }

    /**
     * This method provides access to the list of dictionary names available for this Library.
     *
     * @return the names of the dictionaries.
     */
    public Collection<String> getDictionaryNames()
            throws TableManagementException {
        // Union of base and user names, so a dictionary in both layers is listed once. Names are
        // as stored, without compatibility translation.
        Set<String> dictionaries = new HashSet<String>();
        dictionaries.addAll(baseDataFactory.getEntries());
        dictionaries.addAll(userDataFactory.getEntries());
        return dictionaries;
    }

    /**
     * This method checks if the specified dictionary exists in this Library.
     *
     * @param dictionaryName the name of the dictionary
     * @return boolean whether or not the specificed dictionary exists
     */
    public boolean isExistingDictionary(String dictionaryName) {
        try {
            // Base is checked first, and user only when base says no. The name is used as given,
            // without compatibility translation.
            return baseDataFactory.isExistingDictionary(dictionaryName) || userDataFactory.isExistingDictionary(dictionaryName);
        } catch (TableManagementException e) {
            // Checked failures become unchecked because this method declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * This method removes the named dictionary from this Library.
     *
     * @param dictionaryName the name of the dictionary
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if there is a problem removing the dictionary
     */
    public synchronized void removeDictionary(String dictionaryName) throws TableManagementException {
        if (log.isDebugEnabled()) {
            log.debug("Removing dictionary " + dictionaryName);
        }

        // Drop the dictionary from the in-memory cache and remove its user data, both kept under
        // the translated name.
        String translatedName = getDictionaryName(dictionaryName);
        dictionaries.remove(translatedName);
        // The cached runtime is dropped so that the next getDictionary builds a new one. Only user
        // data is removed, so a dictionary that also has base data still exists afterwards.
        userDataFactory.removeDictionaryData(translatedName);
    }

    /**
     * This method provides access to the named dictionary.
     * <p/>
     * If this dictionary has not been used before it is initialized from the available base record
     * and user data.
     *
     * @param dictionaryName the name of the dictionary
     * @return the dictionary runtime
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if the dictionary does not exist or cannot be created
     */
    public synchronized DictionaryRuntime getDictionary(String dictionaryName) throws TableManagementException {
        // Translate the dictionary name so that old dictionary names can still be used.
        String translatedName = getDictionaryName(dictionaryName);

        // Try to retrieve an already loaded dictionary.
        DictionaryRuntime dictionary = dictionaries.get(translatedName);

        // If this dictionary is not already loaded.
        if (dictionary == null) {
            // Existence is checked only on a cache miss, and either layer alone is enough to build
            // a runtime.
            boolean baseExists = baseDataFactory.isExistingDictionary(translatedName);
            boolean userExists = userDataFactory.isExistingDictionary(translatedName);

            if (!(baseExists || userExists)) {
                // The message carries the name the caller passed, not the translated one.
                throw new TableManagementException("Table not found [" + dictionaryName + "]");
            } else {
                // Create a new runtime.
                dictionary = createDictionary(translatedName);
            }
        }

        // Because the method is synchronized, concurrent calls for the same uncached name build
        // the runtime only once.
        return dictionary;
    }

    /**
     * This method forces the refresh of the user delta data for a specific dictionary in the library.
     *
     * @param dictionaryName the name of the dictionary
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if there is a problem updating the user delta data
     */
    public void refreshDictionary(String dictionaryName) throws TableManagementException {
        // Translate the dictionary name so that old dictionary names can still be used.
        String translatedName = getDictionaryName(dictionaryName);

        // Retrieve the named dictionary or create it if it does not exist.
        DictionaryRuntime dictionary = dictionaries.get(translatedName);
        // Unlike getDictionary, no existence check is made before building a missing runtime.
        if (dictionary == null) {
            dictionary = createDictionary(translatedName);
        }

        // Refresh the dictionary and record the refresh time.
        dictionary.refresh();
        // The refresh time is recorded only after refresh returns, so a failed refresh leaves the
        // previous time in place.
        userDataFactory.setLastRefresh(translatedName, (new Date()).getTime());
    }

    /**
     * This method refreshes a specific dictionary in the library. If the dictionary is not yet
     * loaded, it is created using the base data of the named base table.
     *
     * @param dictionaryName  the name of the dictionary
     * @param baseTableName the name of the base table used to create this dictionary
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if there is a problem updating the user delta for
     *          this dictionary data
     */
    public void updateDictionaryWithBaseTable(String dictionaryName, String baseTableName)
            throws TableManagementException {
        // Translate the dictionary name so that old dictionary names can still be used.
        String translatedName = getDictionaryName(dictionaryName);

        // Retrieve the named dictionary
        DictionaryRuntime dictionary = dictionaries.get(translatedName);

        // If the named dictionary does not exist, create it from the base table.
        if (dictionary == null) {
            // baseTableName is used only when nothing is cached under the name. A cached runtime
            // keeps its existing base data and is only refreshed.
            dictionary = createDictionary(translatedName, baseTableName);
        }

        dictionary.refresh();
        userDataFactory.setLastRefresh(translatedName, (new Date()).getTime());
    }

    /**
     * Builds a runtime whose base and user data both come from the dictionary's own name, and
     * caches it, replacing any runtime already held under that name.
     */
    private DictionaryRuntime createDictionary(String name) throws TableManagementException {
        // Retrieve the base and user data readers.
        ReadableTableManagementData baseData = baseDataFactory.getData(name);
        RefreshableReadableTableManagementData userData = userDataFactory.getData(name);

        // The async refresh setting is read from the properties each time a runtime is built.
        DictionaryRuntime dictionary = createRuntime(name, baseData, userData);

        dictionaries.put(name, dictionary);

        return dictionary;
    }

    /**
     * Like createDictionary(name), but the base data may come from another table. With baseName
     * "B": if a MapDictionaryRuntime is cached under "B", the base data comes from its getBaseName
     * result; otherwise it comes from "B" itself. A null baseName falls back to the dictionary's
     * own name. User data always comes from name.
     */
    private DictionaryRuntime createDictionary(String name, String baseName) throws TableManagementException {
        ReadableTableManagementData baseData = null;

        // If a base table name is given
        if (baseName != null) {
            // Use the base name of an already loaded dictionary of that name, if any
            String existingBaseDictName = null;
            DictionaryRuntime dictionary = dictionaries.get(baseName);
            if (dictionary != null && dictionary instanceof MapDictionaryRuntime) {
                existingBaseDictName = ((MapDictionaryRuntime) dictionary).getBaseName();
            }

            // A cached runtime that reports no base name falls through to baseName itself.
            if (existingBaseDictName != null) {
                baseData = baseDataFactory.getData(existingBaseDictName);
            } else {
                // Otherwise use the base data of the base table itself
                baseData = baseDataFactory.getData(baseName);
            }
        }
        // Otherwise, just retrieve the base data
        else {
            // Retrieve the base data of the dictionary itself
            baseData = baseDataFactory.getData(name);
        }

        // Retrieve the user data for the dictionary
        RefreshableReadableTableManagementData userData = userDataFactory.getData(name);

        DictionaryRuntime dictionary = createRuntime(name, baseData, userData);

        dictionaries.put(name, dictionary);

        return dictionary;
    }

    /**
     * With reader.default DISK the runtime reads the cached layers directly; otherwise (MEMORY,
     * the default) it copies them into maps.
     */
    private DictionaryRuntime createRuntime(String name, ReadableTableManagementData baseData,
            RefreshableReadableTableManagementData userData) throws TableManagementException {
        if (LibraryRuntimeFactoryImpl.PROPERTY_READER_DEFAULT_DISK.equalsIgnoreCase(
                properties.getProperty(LibraryRuntimeFactoryImpl.PROPERTY_READER_DEFAULT))) {
            return new BaseUserDictionaryRuntime(name, baseData, userData);
        }
        return new MapDictionaryRuntime(name, baseData, userData, isAsyncRefresh());
    }

    /**
     * Defaults to true when the property is absent. Any value other than "true" (ignoring case)
     * gives false; for example, "yes" gives false.
     */
    private boolean isAsyncRefresh() {
        String value = "true";
        value = properties.getProperty(PROPERTY_READER_ASYNC_REFRESH, value);
        return Boolean.parseBoolean(value);
    }

    /**
     * Translates the specified dictionary name using the <code>DictionaryNameCompatibilityMap</code>.
     *
     * @param name the name to translate.
     * @return the translated name, or <code>name</code> if no map is set.
     */
    private String getDictionaryName(String name) {
        // With no map set, names pass through unchanged.
        return (compatMap != null ? compatMap.getName(name) : name);
    }

}
