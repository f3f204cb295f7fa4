/*
 * Builds user data providers and dictionary name lists for a library type, backed by
 * entity-manager storage. Both configuration providers must be set through the setters before
 * either lookup, since each call hands them unchanged to a newly created data factory or table of
 * contents. Any failure, checked or unchecked, reaches the caller as a TableManagementException
 * wrapping the cause.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl.user;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.TableOfContents;
import com.pb.spectrum.matching.tablemgt.config.KeyValuePairConfigurationProvider;
import com.pb.spectrum.matching.tablemgt.config.TableOfContentsConfigurationProvider;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.EntityManagerReadableData;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.EntityManagerTableManagementDataFactory;
import com.pb.spectrum.matching.tablemgt.impl.entitymgr.EntityManagerTableOfContents;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProvider;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProviderFactory;

import java.util.Collection;

public class EntityManagerUserDataProviderFactory implements UserDataProviderFactory {
	private KeyValuePairConfigurationProvider keyValuePairConfigurationProvider;
	private TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider;

	public void setKeyValuePairConfigurationProvider(KeyValuePairConfigurationProvider keyValuePairConfigurationProvider) {
		this.keyValuePairConfigurationProvider = keyValuePairConfigurationProvider;
	}

	public void setTableOfContentsConfigurationProvider(TableOfContentsConfigurationProvider tableOfContentsConfigurationProvider) {
		this.tableOfContentsConfigurationProvider = tableOfContentsConfigurationProvider;
	}

	@Override
	public UserDataProvider getUserDataProvider(String libraryType, String dictionaryName) throws TableManagementException {
		try {
			EntityManagerTableManagementDataFactory dataFactory = new EntityManagerTableManagementDataFactory(libraryType, keyValuePairConfigurationProvider,
					tableOfContentsConfigurationProvider);
			// Opens data by dictionary name with false as the second argument; the cast expects
			// EntityManagerReadableData back, and any other type fails as a ClassCastException
			// that is wrapped below.
			EntityManagerReadableData configData = (EntityManagerReadableData) dataFactory.getReadableData(dictionaryName, false);
			return new EntityManagerUserDataProvider(configData);
		} catch (Exception e) {
			throw new TableManagementException(e);
		}
    }

	@Override
	public Collection<String> getDictionaryNames(String libraryType) throws TableManagementException {
		try {
			// A new table of contents is built on every call, so the names reflect storage at that
			// moment and nothing is held between calls.
			TableOfContents toc = new EntityManagerTableOfContents(libraryType, tableOfContentsConfigurationProvider);
			return toc.getEntryNames();
		} catch (Exception e) {
			throw new TableManagementException(e);
		}
	}

}
