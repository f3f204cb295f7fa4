package com.pb.spectrum.matching.tablemgt;

/**
 * Interface that defines the operations that are supported for accessing data in a
 * data store.  The main distinction between Table Management and the
 * {@link com.pb.spectrum.matching.library.LibraryFactory} is that Table
 * Management is a stateful, dynamic service whereas libraries are stateless and
 * have a static, pre-defined entries.
 * 
 */
public interface TableManagementData {
    /**
     * @return the data interface used to access data in a read-only fashion.
     *         While all TableManagementData objects support this getReadableData method,
     *         they will not all support the retrieved data's refresh
     *         method. To use the refresh method use
     *         {@link TableManagementRefreshableData#getRefreshableData}
     *         instead.
     * @param name
     *            that name of the dictionary to get for use
     */
    ReadableTableManagementData getReadableData(String name)
            throws TableManagementException;

    /**
     * @return the data interface used to access data in a writable fashion.
     * @param name
     *            that name of the dictionary to get for use
     */
    WritableTableManagementData getWritableData(String name) 
            throws TableManagementException;

    /**
     * Removes the given data from the data store.
     * 
     * @param name
     *            that name of the dictionary to delete
     */
    void removeData(String name) throws TableManagementException;

    /**
     * Returns an interface for accessing table of contents information about
     * the data.
     */
    TableOfContents getTableOfContents() throws TableManagementException;
}
