package com.pb.spectrum.matching.tablemgt.impl.btree;

/**
 * Type-safe marker object that is used to substitute for null values, so that we can handle null values in the BTree.
 */
public enum NullMarker {
	/**
	 * As an enum constant it stays a single instance even after being read back from storage, so
	 * instanceof and equals checks hold.
	 */
	VALUE;
}
