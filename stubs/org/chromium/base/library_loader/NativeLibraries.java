// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.base.library_loader;

import android.content.Context;

public class NativeLibraries {
    /** The stand-in's native libraries are always there. */
    public static boolean areAvailable(Context context) {
        return true;
    }
}
