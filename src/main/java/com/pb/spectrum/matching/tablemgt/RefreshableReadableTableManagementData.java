/*
 * Combines read-only dictionary access with the ability to reload from a data source.
 */
package com.pb.spectrum.matching.tablemgt;

public interface RefreshableReadableTableManagementData extends ReadableTableManagementData, RefreshableData {

}
