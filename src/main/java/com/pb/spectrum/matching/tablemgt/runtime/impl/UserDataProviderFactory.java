package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

import java.util.Collection;

/**
 * Interface Factory object for creating {@link UserDataProvider} objects.
 * 
 *
 */
public interface UserDataProviderFactory
{
  /**
   * Returns a UserDataProvider capable of providing the user data values for a given dictionary.
   * 
   * @param libraryType  the library type
   * @param dictionaryName  the dictionary name
   * @return the user data provider
   * @throws TableManagementException
   */
  UserDataProvider getUserDataProvider(String libraryType, String dictionaryName)
    throws TableManagementException;

  /**
   * Returns the names of all the dictionaries under the specified library type
   * 
   * @param libraryType  the library type
   * @return the dictionary names
   * @throws TableManagementException
   */
  Collection<String> getDictionaryNames(String libraryType)
      throws TableManagementException;
}
