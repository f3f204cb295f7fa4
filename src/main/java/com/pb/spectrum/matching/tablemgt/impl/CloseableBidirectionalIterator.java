package com.pb.spectrum.matching.tablemgt.impl;

import com.pb.spectrum.matching.tablemgt.CloseableIterator;

/**
 * A CloseableBidirectionalIterator is a CloseableIterator which can be used to iterate through data sets
 * in a forward or backward fashion.
 */
public interface CloseableBidirectionalIterator<E> extends CloseableIterator<E> {
		// true if an element lies before the current position.
		boolean hasPrevious();
		// steps back and returns the element before the current position.
		E previous();

}
