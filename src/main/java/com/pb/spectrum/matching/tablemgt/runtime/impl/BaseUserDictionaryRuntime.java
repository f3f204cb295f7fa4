package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.ReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.DictionaryRuntime;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The BaseUserDictionaryRuntime is a {@link DictionaryRuntime} implementation that looks up
 * keys in a user data layer first and falls back to a base data layer.
 *
 */
public class BaseUserDictionaryRuntime implements DictionaryRuntime
{

    private final String name;

    private ReadableTableManagementData baseData;

    private RefreshableReadableTableManagementData userData;

    private Log log = LogFactory.getLog(BaseUserDictionaryRuntime.class);

    /**
     * Creates a new BaseUserDictionaryRuntime object.
     *
     * @param name the name of the dictionary
     * @param baseData the ReadableTableManagementData for the base layer of the dictionary
     * @param userData the ReadableTableManagementData for the user layer of the dictionary
     */
    public BaseUserDictionaryRuntime(String name,
            ReadableTableManagementData baseData, RefreshableReadableTableManagementData userData)
    {
        this.name = name;
        this.baseData = baseData;
        this.userData = userData;
    }

    /**
     * Returns the value for the upper-cased key from the user data if present there,
     * otherwise from the base data.
     */
    public String get(String key)
    {
        try
        {
            // The key is upper-cased before every lookup, so "abc" and "ABC" find the same entry.
            // toUpperCase uses the default locale, and a null key throws NullPointerException.
            String upperKey = key.toUpperCase();
            // User data overrides base data: if the user layer has the key, its value wins even
            // when base has one too. With no user layer, base alone answers.
            return (userData != null && userData.containsKey(upperKey) ? userData.get(upperKey) : baseData.get(upperKey));
        }
        catch (TableManagementException e)
        {
            // Checked lookup failures are rethrown unchecked because get declares no exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * This method forces a refresh of this dictionary.
     */
    @Override
    public void refresh() throws TableManagementException
    {
        log.debug("Refreshing dictionary: " + name);
        // Only the user layer is refreshed; the base layer is kept as it was loaded. With no user
        // layer there is nothing to refresh.
        if (userData != null)
        {
            userData.refresh();
        }
        log.debug("Finished refreshing dictionary: " + name);
    }

    @Override
    public String toString()
    {
        return name;
    }

}
