package com.jalnetra.wearlibrary.wear.util;

import android.content.Context;
import android.os.Build;

public class VersionHelper {
    /** Wear 2.0 runs on Android 7.1 (API 25) and later. */
    public static boolean isAndroidWear2(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
