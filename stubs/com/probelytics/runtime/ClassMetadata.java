// Stand-in for the probe runtime's class metadata annotation: it only carries the ids.
package com.probelytics.runtime;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface ClassMetadata {
    long clazz();

    long container();

    boolean user();
}
