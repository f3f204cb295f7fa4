/*
 * Serves runtime data for user dictionaries from a cache named after the library type plus
 * "-runtime-cache-user", filled through a UserDataProviderFactory. Construction syncs that cache:
 * each dictionary the provider factory lists is fetched through getData, then cached entries
 * missing from that list are removed.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl.user;

import com.pb.spectrum.matching.tablemgt.RefreshableReadableTableManagementData;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.AbstractRuntimeDataFactory;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProvider;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProviderFactory;

import java.io.File;
import java.util.Collection;

public class UserRuntimeDataFactory extends AbstractRuntimeDataFactory {
	private UserDataProviderFactory userDataProviderFactory;

	public UserRuntimeDataFactory(String libraryType, File dataDir, UserDataProviderFactory userDataProviderFactory) throws TableManagementException {
		super(libraryType, dataDir, libraryType + "-runtime-cache-user");
		this.userDataProviderFactory = userDataProviderFactory;
		// Runs only after the field is set, because loading calls the provider factory.
		loadUserData();
	}

	@Override
	public RefreshableReadableTableManagementData getData(String name) throws TableManagementException {
		UserDataProvider userDataProvider = userDataProviderFactory.getUserDataProvider(getLibraryType(), name);
		return getDataFactory().getRefreshableData(name, userDataProvider);
	}

	private void loadUserData() throws TableManagementException {
		Collection<String> existingDictionaries = userDataProviderFactory.getDictionaryNames(getLibraryType());
		for (String dictionaryName : existingDictionaries) {
			getData(dictionaryName);
		}
		cleanupDictionaries(existingDictionaries);
	}

	private void cleanupDictionaries(Collection<String> existingDictionaries) throws TableManagementException {
		Collection<String> cachedDictionaries = getEntries();
		// removeAll leaves only cached names the provider no longer lists: cached {a, b, c} minus
		// existing {a, c} leaves b to remove.
		cachedDictionaries.removeAll(existingDictionaries);
		for (String dictionaryToRemove : cachedDictionaries) {
			removeDictionaryData(dictionaryToRemove);
		}
	}
}
