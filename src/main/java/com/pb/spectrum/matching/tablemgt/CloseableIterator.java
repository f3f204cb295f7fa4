package com.pb.spectrum.matching.tablemgt;

import java.util.Iterator;

/**
 * An iterator that can be closed to release underlying resources.
 * 
 */
public interface CloseableIterator<E> extends Iterator<E> {
    /**
     * Closes the external connections of the iterator
     */
    public void close();
}
