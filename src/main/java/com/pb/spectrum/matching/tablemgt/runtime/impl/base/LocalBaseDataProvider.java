package com.pb.spectrum.matching.tablemgt.runtime.impl.base;

import com.pb.spectrum.matching.tablemgt.runtime.TableManagementRuntimeException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Base data provider implementation for files local to the file system.
 * 
 *
 */
public class LocalBaseDataProvider implements BaseDataProvider
{
	// FIELDS
	private File dbFile;
	private File lgFile;
	
	// METHODS
	/**
	 * Creates a provider for the given db and lg files.
	 * 
	 * @param dbFile
	 * @param lgFile
	 */
	LocalBaseDataProvider(File dbFile, File lgFile)
	{
		this.dbFile = dbFile;
		this.lgFile = lgFile;
	}
	
	/* (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider#getLastModified()
	 */
	@Override
	public long getLastModified() {
		// Only the db file's time counts, so a change to just the lg file is not detected.
		// File.lastModified returns 0 for a missing file.
		return dbFile.lastModified();
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider#getDbFile()
	 */
	@Override
	public InputStream getDbFile() throws TableManagementRuntimeException {
		// Each call opens a new stream, which the caller must close.
		try
		{
			return new FileInputStream(dbFile);
		}
		catch (FileNotFoundException e)
		{
			// The checked exception is rethrown unchecked, so callers see
			// TableManagementRuntimeException.
			throw new TableManagementRuntimeException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider#getLgFile()
	 */
	@Override
	public InputStream getLgFile() throws TableManagementRuntimeException {		
		try
		{
			return new FileInputStream(lgFile);
		}
		catch (FileNotFoundException e)
		{
			throw new TableManagementRuntimeException(e);
		}
	}

}
