/*
 * Factory that ignores its library type and dictionary name, returning a new empty
 * MockUserDataProvider per request and an empty name list, so loadUserData in
 * UserRuntimeDataFactory finds no dictionaries to load.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl.user;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProvider;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProviderFactory;

import java.util.Collection;
import java.util.Collections;

public class MockUserDataProviderFactory implements UserDataProviderFactory {
    @Override
    public UserDataProvider getUserDataProvider(String libraryType, String dictionaryName) throws TableManagementException {
        return new MockUserDataProvider();
    }

    @Override
    public Collection<String> getDictionaryNames(String libraryType) throws TableManagementException {
        return Collections.emptyList();
    }
}
