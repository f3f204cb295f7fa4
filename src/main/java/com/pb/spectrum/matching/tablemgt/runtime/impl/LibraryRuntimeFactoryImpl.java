package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.DictionaryNameCompatibilityMap;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;
import com.pb.spectrum.matching.tablemgt.runtime.impl.base.BaseRuntimeDataFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.user.UserRuntimeDataFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LibraryRuntimeFactoryImpl is used to create Library objects given the name of the library.
 * <p/>
 * Configuration for an individual library is read from a properties file in the data
 * directory. For a Library named FOO, the properties file should be named
 * <code>tablemanagement-cdq-FOO.properties</code>. If the file does not exist, empty
 * properties are used.
 *
 */
public class LibraryRuntimeFactoryImpl implements LibraryRuntimeFactory {

    /**
     * Reference to Commons Logging for this class.
     */
    private static final Log log = LogFactory.getLog(LibraryRuntimeFactory.class);
    
    /**
     * Suffix and prefix of the per-library table management properties file name.
     */
    private static final String TABLEMANAGEMENT_PROPERTIES_SUFFIX = ".properties";
    private static final String TABLEMANAGEMENT_PROPERTIES_PREFIX = "tablemanagement-cdq-";
    /**
     * This key must equal LibraryRuntimeImpl.PROPERTY_READER_ASYNC_REFRESH, which is declared
     * separately there and read by that class.
     */
    public static final String PROPERTY_READER_ASYNC_REFRESH = "reader.async.refresh";
    /**
     * reader.default takes MEMORY or DISK. The three-argument createLibraryRuntime sets it, and a
     * properties file may also carry it.
     */
    public static final String PROPERTY_READER_DEFAULT = "reader.default";
    public static final String PROPERTY_READER_DEFAULT_MEMORY = "MEMORY";
    public static final String PROPERTY_READER_DEFAULT_DISK = "DISK";


    /**
     * baseDataProviderFactory must be set before any runtime is created. compatMap may stay null,
     * in which case names are used as given.
     */
    private BaseDataProviderFactory baseDataProviderFactory;
    private UserDataProviderFactory userDataProviderFactory;
    private File dataDir;
    private DictionaryNameCompatibilityMap compatMap;

    public void setBaseDataProviderFactory(BaseDataProviderFactory factory)
    {
        this.baseDataProviderFactory = factory;
    }

    public void setUserDataProviderFactory(UserDataProviderFactory factory)
    {
        this.userDataProviderFactory = factory;
    }

    /**
     * The string is taken as a path; a relative path resolves against the working directory.
     */
    public void setDataDir(String dir) {
        dataDir = new File(dir);
    }

    /**
     * Sets the DictionaryNameCompatibilityMap object used to translate dictionary names.
     *
     * @param compatMap a DictionaryNameCompatibilityMap.
     */
    public void setNameCompatMap(DictionaryNameCompatibilityMap compatMap)
    {
        this.compatMap = compatMap;
    }

    /**
     * This method returns a LibraryRuntimeImpl object.
     *
     * @param name the name of the library
     * @return a LibraryRuntime object
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if there is a problem creating the LibraryRuntime
     */
    @Override
    public LibraryRuntime createLibraryRuntime(String name) throws TableManagementException
    {
        try
        {
            // A missing properties file gives empty properties rather than an error; only read
            // failures surface, wrapped in TableManagementException.
            Properties props = loadProperties(name, dataDir);
            return createLibraryRuntime(name, props);
        }
        catch (IOException e)
        {
            throw new TableManagementException(e);
        }
    }

    /**
     * This method returns a LibraryRuntimeImpl object based on criteria passed as parameters.
     *
     * @param name the name of the base data provider to be initialized
     * @param inMemory flag to determine if the layer data will be entirely in memory or not.
     * @param asyncRefresh flag to allow asynchronous refresh
     * @return a LibraryRuntime object
     * @throws com.pb.spectrum.matching.tablemgt.TableManagementException
     *          thrown if there is a problem creating the LibraryRuntime
     */
    public LibraryRuntime createLibraryRuntime(String name, boolean inMemory, boolean asyncRefresh)
    throws TableManagementException
    {
        // Initialize the properties used to configure this runtime.
        Properties props = new Properties();
        // Values are stored as strings because Properties.getProperty reads them back as strings.
        // "true" and "false" from Boolean.toString parse back with Boolean.parseBoolean.
        props.put(PROPERTY_READER_ASYNC_REFRESH, Boolean.toString(asyncRefresh));
        props.put(PROPERTY_READER_DEFAULT, inMemory ? PROPERTY_READER_DEFAULT_MEMORY : PROPERTY_READER_DEFAULT_DISK);

        // Create the library.
        return createLibraryRuntime(name, props);
    }

    private LibraryRuntime createLibraryRuntime(String name, Properties properties) throws TableManagementException
    {
        // Both layers share a "cache" subdirectory of the data directory; for example, data
        // directory D gives D/cache.
        File cacheDir = new File(dataDir, "cache");

        // The base provider is resolved here, once per library name, while the user factory is
        // handed over whole.
        BaseRuntimeDataFactory baseDataFactory = new BaseRuntimeDataFactory(name, cacheDir, baseDataProviderFactory.getBaseDataProvider(name));
        UserRuntimeDataFactory userDataFactory = new UserRuntimeDataFactory(name, cacheDir, userDataProviderFactory);

        return new LibraryRuntimeImpl(name, properties, baseDataFactory, userDataFactory, compatMap);
    }

    /**
     * The file's properties are the whole configuration; nothing from the three-argument method is
     * merged in.
     */
    private Properties loadProperties(String name, File location) throws IOException
    {
        Properties tableManagementProperties = new Properties();

        // Create the table management properties file name.
        File tableManagementPropertiesFile = new File(location, TABLEMANAGEMENT_PROPERTIES_PREFIX + name + TABLEMANAGEMENT_PROPERTIES_SUFFIX);

        // With no file, the returned Properties is empty, so LibraryRuntimeImpl uses its defaults,
        // for example async refresh true.
        if (tableManagementPropertiesFile.exists())
        {
            try (FileReader reader = new FileReader(tableManagementPropertiesFile))
            {
                // FileReader decodes the file with the default charset, so Properties.load sees
                // characters already decoded.
                tableManagementProperties.load(reader);
            }
        }

        if (log.isDebugEnabled())
        {
            log.debug("Loaded properties for " + name);
            tableManagementProperties.store(System.out, null);
        }

        return tableManagementProperties;
    }
}
