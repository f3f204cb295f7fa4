/*
 * Base class for runtime data factories; each one wraps a BTreeTableManagementDataFactory built
 * from the library type, data directory and record manager name. Subclasses supply getData for
 * each dictionary. The protected helpers send entry-name lookups, data removal and last-refresh
 * timestamps through the wrapped factory and its table of contents. Timestamps are stored there as
 * Date and handed out as epoch milliseconds.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.impl.btree.BTreeTableManagementDataFactory;

import java.io.File;
import java.util.Collection;
import java.util.Date;

public abstract class AbstractRuntimeDataFactory {
    private String libraryType;
    private File dataDir;
    private String recordManagerName;
    private BTreeTableManagementDataFactory dataFactory;

    public abstract ReadableTableManagementData getData(String dictionaryName) throws TableManagementException;


    protected AbstractRuntimeDataFactory(String libraryType, File dataDir, String recordManagerName) throws TableManagementException {
        this.libraryType = libraryType;
        this.dataDir = dataDir;
        this.recordManagerName = recordManagerName;

        // The backing factory is built in the constructor, so any failure to open it shows up as a
        // TableManagementException from the constructor.
        dataFactory = new BTreeTableManagementDataFactory(libraryType, dataDir, recordManagerName);
    }

    public boolean isExistingDictionary(String dictionaryName) throws TableManagementException {
        // Fetches the whole entry-name collection from the table of contents on every call.
        return dataFactory.getTableOfContents().getEntryNames().contains(dictionaryName);
    }

    protected String getLibraryType() {
        return libraryType;
    }

    protected File getDataDir() {
        return dataDir;
    }

    protected void removeDictionaryData(String name) throws TableManagementException {
        dataFactory.removeData(name);
    }

    protected long getLastRefresh(String name) throws TableManagementException {
        // Converts the stored Date to milliseconds; it depends on a last-modified value being
        // recorded for the name.
        return dataFactory.getTableOfContents().getLastModified(name).getTime();
    }

    protected void setLastRefresh(String name, long timestamp) throws TableManagementException {
        dataFactory.getTableOfContents().setLastModified(name, new Date(timestamp));
    }

    protected String getRecordManagerName() {
        return recordManagerName;
    }

    protected Collection<String> getEntries() throws TableManagementException {
        return dataFactory.getTableOfContents().getEntryNames();
    }

    protected BTreeTableManagementDataFactory getDataFactory() {
        return dataFactory;
    }
}
