/*
 * Declares a lookup that returns a BaseDataProvider for a given library name.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.runtime.TableManagementRuntimeException;

public interface BaseDataProviderFactory
{
    BaseDataProvider getBaseDataProvider(String libraryName) throws TableManagementRuntimeException;
}
