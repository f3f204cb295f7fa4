/*
 * Declares a last-modified time plus one InputStream for each of two data files; the stream
 * getters may throw TableManagementRuntimeException.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.runtime.TableManagementRuntimeException;

import java.io.InputStream;

public interface BaseDataProvider
{
    long getLastModified();

    InputStream getDbFile() throws TableManagementRuntimeException;

    InputStream getLgFile() throws TableManagementRuntimeException;
}
