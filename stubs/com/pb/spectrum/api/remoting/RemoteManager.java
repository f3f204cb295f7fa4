// Stand-in for the platform's remoting API (not served by any registry): only what this library uses.
package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose calls the platform routes to a manager bean on another node.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager {
    String beanName();

    NodeFilter nodeType();

    MessageType destinationType();

    boolean async();
}
