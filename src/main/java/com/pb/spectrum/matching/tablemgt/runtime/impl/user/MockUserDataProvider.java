/*
 * Provider that holds no entries: iteration yields nothing, and the last-modified time is always
 * the epoch, Date(0), on every call.
 */
package com.pb.spectrum.matching.tablemgt.runtime.impl.user;

import com.pb.spectrum.matching.tablemgt.DictionaryEntry;
import com.pb.spectrum.matching.tablemgt.TableManagementException;
import com.pb.spectrum.matching.tablemgt.runtime.impl.UserDataProvider;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class MockUserDataProvider implements UserDataProvider {
    @Override
    public Date getLastModified() throws TableManagementException {
        return new Date(0);
    }

    @Override
    public Iterator<DictionaryEntry> iterator() {
        return Collections.emptyIterator();
    }
}
