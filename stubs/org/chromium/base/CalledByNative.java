// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface CalledByNative {
}
