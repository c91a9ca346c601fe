// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.ui.base;

import android.content.Intent;

/** The window the browser's content lives in. */
public class WindowAndroid {
    /** The stand-in starts no intents for results, so none is its own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
