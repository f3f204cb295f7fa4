package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.LibraryRuntime;

/**
 * This is the factory interface for {@link LibraryRuntime} objects. It handles creation and configuration
 * of {@link LibraryRuntimeImpl} objects.
 *
 */
public interface LibraryRuntimeFactory
{
    /**
     * This method returns a LibraryRuntime object.
     *
     * @param name the name of the library
     * @return a LibraryRuntime object
     * @throws TableManagementException thrown if there is a problem creating the LibraryRuntime
     */
    LibraryRuntime createLibraryRuntime(String name) throws TableManagementException;
}
