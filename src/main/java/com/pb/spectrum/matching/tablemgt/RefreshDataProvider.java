package com.pb.spectrum.matching.tablemgt;

import java.util.Date;

/**
 * This interface is the minimum needed to be able to use refreshable data in
 * the TableManagementService if you are using custom data.
 * 
 */
public interface RefreshDataProvider extends Iterable<DictionaryEntry> {
    /**
     * It is acceptable to return first modified date if you are unsure of what
     * date should be used.
     * 
     * @return the last date that the source of the data was modified
     */
    Date getLastModified() throws TableManagementException;
}
