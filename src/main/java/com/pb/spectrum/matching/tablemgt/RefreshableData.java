package com.pb.spectrum.matching.tablemgt;

/**
 * Data whose contents can be refreshed.
 */

public interface RefreshableData {

    /**
     * Refreshes the contents of the object from its source of data
     */
    void refresh() throws TableManagementException;
}
