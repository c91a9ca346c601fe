// Stand-in for the probe runtime's field metadata annotation: it only carries the id.
package com.probelytics.runtime;

public @interface FieldMetadata {
    long field();
}
