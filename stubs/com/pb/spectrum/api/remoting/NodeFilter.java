// Stand-in for the platform's remoting API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.remoting;

/**
 * The kind of node a remote manager runs on.
 */
public enum NodeFilter {
    Configuration
}
