package com.pb.spectrum.matching.tablemgt.impl;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a potentially non-bidirectional CloseableIterator, to a bi-directional one by buffering the values read.
 */
public class CloseableBidirectionalIteratorAdapter<E> implements CloseableBidirectionalIterator<E> {

    CloseableIterator<E> base;
    List<E> buffer = new ArrayList<E>();
    /**
     * This is the buffer index of the element the next call to next() returns. The buffer keeps
     * every element read from base, so memory grows with the number of elements read.
     */
    int nextPosition = 0;

    public CloseableBidirectionalIteratorAdapter(final CloseableIterator<E> base) {
        this.base = base;
    }

    /**
     * @return true if there is an item to the right of the current "cursor" position for "next()"
     */
    @Override
    public boolean hasNext() {
        return this.nextPosition < this.buffer.size() || this.base.hasNext();
    }

    /**
     * Attempts to read the next element to the right of the "cursor" position. Returns null if no more items.
     * Elements read from the underlying CloseableIterator are buffered so the cursor position can be "replayed" at will.
     */
    @Override
    public E next() {
        // At the end of the buffer, next() reads from base. A null return means the end, but it
        // cannot be told apart from a null element.
        if (nextPosition == buffer.size()) {
            // No elements to the right, call down to the underlying iterator
            return hasNext() ? getNextBase() : null;
        } else {
            // Already buffered elements, replay the next one
            return this.buffer.get(nextPosition++);
        }
    }

    @Override
    public boolean hasPrevious() {
        return this.nextPosition > 0;
    }

    /**
     * Reads the element to the left of the "cursor" position, and makes that new element new cursor position.
     */
    @Override
    public E previous() {
        // Returns null at the start instead of throwing.
        if (hasPrevious()) {
            return this.buffer.get(--this.nextPosition);
        } else {
            return null;
        }
    }

    @Override
    public void close() {
        // Only base is closed. Elements already buffered can still be reached through previous()
        // and next().
        this.base.close();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Advancing the position and appending together keeps nextPosition equal to buffer.size()
     * after each fresh read.
     */
    private E getNextBase() {
        E next = this.base.next();
        this.nextPosition++;
        this.buffer.add(next);
        return next;
    }

}
