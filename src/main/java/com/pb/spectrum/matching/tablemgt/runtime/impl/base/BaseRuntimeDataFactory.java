package com.pb.spectrum.matching.tablemgt.runtime.impl.base;

import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.TableManagementRuntimeException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.AbstractRuntimeDataFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Two-Data Instance Runtime Cache Implementation. The {@link BaseRuntimeDataFactory} checks to see
 * if the local base data cache is updated, and updates the cache as necessary.
 *
 * @see BaseDataProvider
 */
public class BaseRuntimeDataFactory extends AbstractRuntimeDataFactory {

    private static final Log log = LogFactory.getLog(BaseRuntimeDataFactory.class);

    /**
     * Creates the Two-Data Instance Factory object with the given library type, runtime cache data
     * directory, and base data provider.
     *
     * @param libraryType the library type
     * @param dataDir the directory to contain runtime cached data files
     * @param baseDataProvider the base data provider
     * @throws TableManagementException
     */
    public BaseRuntimeDataFactory(String libraryType, File dataDir,
            BaseDataProvider baseDataProvider) throws TableManagementException {

        // Local file names below are built from this name. For a library type "lib" it is
        // "lib-runtime-cache-base".
        super(libraryType, dataDir, libraryType + "-runtime-cache-base");
        initialize(baseDataProvider); // factory is ready to go
    }

    /* Implementation of RuntimeDataFactory abstract method */
    @Override
    public ReadableTableManagementData getData(String dictionaryName)
            throws TableManagementException {
        return getDataFactory().getReadableData(dictionaryName);
    }

    /**
     * Initializes the base data factory. If runtime cached data is up-to-date, then the cache is
     * left as is and will be reused; otherwise, the cache is configured with the latest data from
     * the base data provider.
     *
     * @param baseDataProvider the base data provider
     * @throws TableManagementException
     */
    private void initialize(BaseDataProvider baseDataProvider) throws TableManagementException {
        long lastModified = baseDataProvider.getLastModified();

        Collection<String> entries = getEntries();
        // An empty cache always triggers a refresh.
        boolean refreshNeeded = (entries.size() == 0);

        for (String table : entries) {

            // One stale table forces a reload of all of them, because they share the same two
            // files. For example, a table stamped 1000 against a provider time of 2000 triggers a
            // refresh.
            if (getLastRefresh(table) < lastModified) {
                refreshNeeded = true;
                break;
            }
        }
        if (refreshNeeded) {
            refreshBaseData(baseDataProvider);

        }
    }

    /**
     * Replaces the local base data entries with the latest data obtained from the base data
     * provider. This implementation expects there to only be two files maintained for the base
     * data, i.e., the lg and db files. It copies the bytes from the data streams obtained from the
     * provider to the local base data files. The runtime factory data is then refreshed so that it
     * can use the new data.
     *
     * @param baseDataProvider the base data provider
     * @throws TableManagementException
     */
    private void refreshBaseData(BaseDataProvider baseDataProvider)
            throws TableManagementException {

        log.info("Refreshing base " + getLibraryType() + " runtime data");

        InputStream configDbStream = null;
        InputStream configLgStream = null;
        OutputStream runtimeDbStream = null;
        OutputStream runtimeLgStream = null;

        try {
            // close factory underlying data before overwriting files
            getDataFactory().close();

            // delete existing runtime base db and lg files.
            File localDbFile = new File(getDataDir(), getRecordManagerName() + ".db");
            File localLgFile = new File(getDataDir(), getRecordManagerName() + ".lg");

            // Delete results are ignored, and the FileOutputStreams below truncate any file that
            // survives.
            localDbFile.delete();
            localLgFile.delete();

            // Taken before the streams are opened. This value is recorded once the copy succeeds.
            long lastModified = baseDataProvider.getLastModified();

            configDbStream = baseDataProvider.getDbFile();
            configLgStream = baseDataProvider.getLgFile();

            runtimeDbStream = new FileOutputStream(localDbFile);
            runtimeLgStream = new FileOutputStream(localLgFile);

            // copy the config base db and lg data to the local runtime base db and lg files
            if (configDbStream != null && configLgStream != null) {

                // When either provider stream is null, nothing is copied and both local files stay
                // empty.
                IOUtils.copy(configDbStream, runtimeDbStream);
                IOUtils.copy(configLgStream, runtimeLgStream);
            }

            // Reopens the factory on the new files before the time is stamped. If this throws, the
            // tables stay unstamped and the next initialize() reloads them.
            getDataFactory().refresh();

            setLastRefresh(lastModified);

        } catch (IOException e) {
            throw new TableManagementRuntimeException(e);
        } finally {
            // All four streams are closed on every path. closeQuietly ignores null and swallows
            // close errors.
            IOUtils.closeQuietly(configDbStream);
            IOUtils.closeQuietly(configLgStream);
            IOUtils.closeQuietly(runtimeDbStream);
            IOUtils.closeQuietly(runtimeLgStream);
        }
    }

    /**
     * Sets the last refresh date for the entries.
     *
     * @param lastModified the last modified time in milliseconds
     * @throws TableManagementException
     */
    private void setLastRefresh(long lastModified) throws TableManagementException {

        // Every table gets the same time, including tables that appear only after the copy.
        for (String table : getEntries()) {
            setLastRefresh(table, lastModified);
        }
    }
}
