package com.pb.spectrum.matching.tablemgt.runtime;

import com.pb.spectrum.matching.tablemgt.TableManagementException;

/**
 * One dictionary at runtime: the user value of a key over its base value.
 */
public interface DictionaryRuntime {
    String get(String key);

    void refresh() throws TableManagementException;
}
