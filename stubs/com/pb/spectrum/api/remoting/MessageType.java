// Stand-in for the platform's remoting API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.remoting;

/**
 * How calls to a remote manager are delivered.
 */
public enum MessageType {
    PointToPoint
}
