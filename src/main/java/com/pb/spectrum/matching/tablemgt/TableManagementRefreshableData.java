package com.pb.spectrum.matching.tablemgt;

/**
 * Use this rather than getReadableData when refresh() must work. The provider supplies the entries
 * and the source's modification date.
 */
public interface TableManagementRefreshableData extends TableManagementData {
    /**
     * @return the data interface used to access data in a read-only fashion.
     * @param name
     *            that name of the dictionary to get for use
     * @param refreshDataProvider
     *            this is a tool that will be used to refresh the data object to
     *            allow the user to define what data needs to updated
     */
    RefreshableReadableTableManagementData getRefreshableData(
            String name, RefreshDataProvider refreshDataProvider)
            throws TableManagementException;
}
