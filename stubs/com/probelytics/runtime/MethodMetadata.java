// Stand-in for the probe runtime's method metadata annotation: it only carries the id.
package com.probelytics.runtime;

public @interface MethodMetadata {
    long method();
}
