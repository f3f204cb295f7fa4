/*
 * Declares a package-private enum whose only constant is VALUE.
 */
package com.pb.spectrum.matching.tablemgt.loader;

enum NULL_MARKER
{
    VALUE
}
