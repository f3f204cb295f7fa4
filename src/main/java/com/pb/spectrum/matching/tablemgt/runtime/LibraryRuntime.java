/*
 * Gives lookup access to one library's dictionaries at runtime. Callers fetch a DictionaryRuntime
 * by name and then refresh, rebase or remove it once the stored configuration changes.
 */
package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.util.Collection;

/**
 * The dictionaries of one library, ready for lookups at runtime.
 */
public interface LibraryRuntime {
    String getName();

    Collection<String> getDictionaryNames() throws TableManagementException;

    boolean isExistingDictionary(String dictionaryName);

    void removeDictionary(String dictionaryName) throws TableManagementException;

    DictionaryRuntime getDictionary(String dictionaryName) throws TableManagementException;

    void refreshDictionary(String dictionaryName) throws TableManagementException;

    /**
     * The tests use this after createDictionary(name, base) so that the copy resolves against that
     * base table.
     */
    void updateDictionaryWithBaseTable(String dictionaryName, String baseTableName) throws TableManagementException;
}
