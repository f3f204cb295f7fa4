/*
 * Adapts an EntityManagerReadableData to UserDataProvider, passing entry iteration and the
 * last-modified date straight through to the wrapped data.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl.user;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.EntityManagerReadableData;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProvider;

import java.util.Date;
import java.util.Iterator;

public class EntityManagerUserDataProvider implements UserDataProvider {
    private EntityManagerReadableData configData;

    public EntityManagerUserDataProvider(EntityManagerReadableData data) {
        this.configData = data;
    }

    @Override
    public Iterator<DictionaryEntry> iterator() {
        try {
            return configData.iterate();
        } catch (TableManagementException e) {
            // iterator() cannot declare the checked TableManagementException, so a failure to
            // start iteration is rethrown unchecked with the original as its cause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Date getLastModified() throws TableManagementException {
    	return configData.getLastModified();
    }

}
