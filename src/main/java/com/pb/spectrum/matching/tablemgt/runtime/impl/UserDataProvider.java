package com.pb.spectrum.matching.tablemgt.runtime.impl;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.RefreshDataProvider;

/**
 * Interface to a user data provider.
 *
 *
 */
public interface UserDataProvider extends Iterable<DictionaryEntry>, RefreshDataProvider{

}
