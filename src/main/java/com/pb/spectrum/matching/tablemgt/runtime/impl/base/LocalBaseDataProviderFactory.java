package com.pb.spectrum.matching.tablemgt.runtime.impl.base;

import com.pb.spectrum.matching.tablemgt.runtime.TableManagementRuntimeException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProvider;
import com.pb.spectrum.matching.tablemgt.runtime.impl.BaseDataProviderFactory;

import java.io.File;
import java.io.IOException;

/**
 * Base data provider factory implementation for files local to a file system. This implementation
 * requires that the base data files provide a db file and a lg file.
 * 
 *
 */
public class LocalBaseDataProviderFactory implements BaseDataProviderFactory
{
  // FIELDS
  private String filePrefix;
  private String fileSuffix;
  private File dataDir;

  /**
   * Constructs the factory object.
   * 
   * @param dataDir the String representing the base data directory
   * @param filePrefix the String describing the prefix of the base data file names, placed before
   *          the libraryType name
   * @param fileSuffix the String describing the suffix of the base data file names, placed after
   *          the libraryType name
   */
  public LocalBaseDataProviderFactory(String dataDir, String filePrefix, String fileSuffix)
  {
    // The path string is not checked here. Files are only looked up in getBaseDataProvider.
    this(new File(dataDir), filePrefix, fileSuffix);
  }

  /**
   * Constructs the factory object.
   * 
   * @param dataDir the File representing the base data directory
   * @param filePrefix the String describing the prefix of the base data file names, placed before
   *          the libraryType name
   * @param fileSuffix the String describing the suffix of the base data file names, placed after
   *          the libraryType name
   */
  public LocalBaseDataProviderFactory(File dataDir, String filePrefix, String fileSuffix)
  {
    this.dataDir = dataDir;
    this.filePrefix = filePrefix;
    this.fileSuffix = fileSuffix;
  }

  public BaseDataProvider getBaseDataProvider(String libraryType)
      throws TableManagementRuntimeException
  {
    try
    {
      // The name is prefix + libraryType + suffix + ".db". For example, prefix "base_", type "lib"
      // and suffix "" give "base_lib.db". Both files must exist when this is called.
      File dbFile = new File(dataDir, filePrefix+libraryType + fileSuffix + ".db");
      if (!dbFile.exists())
        throw new TableManagementRuntimeException("Unable to find base db file: "
            + dbFile.getCanonicalPath());

      // The lg file has the same name as the db file apart from the extension.
      File lgFile = new File(dataDir, filePrefix+libraryType + fileSuffix + ".lg");
      if (!lgFile.exists())
        throw new TableManagementRuntimeException("Unable to find base lg file: "
            + lgFile.getCanonicalPath());

      return new LocalBaseDataProvider(dbFile, lgFile);
    }
    catch (IOException e)
    {
      // getCanonicalPath can throw IOException while the error message is being built, and it is
      // rethrown unchecked.
      throw new TableManagementRuntimeException(e);
    }
  }
}
