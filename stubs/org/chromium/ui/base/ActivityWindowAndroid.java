// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.ui.base;

import android.app.Activity;

public class ActivityWindowAndroid extends WindowAndroid {
    public ActivityWindowAndroid(Activity activity) {
        super();
    }
}
