package com.jalnetra.weartube;

import android.content.Context;
import android.util.Log;

import com.jalnetra.wearlibrary.wear.features.AssetLoader;

import java.io.File;

/**
 * The media player's native libraries, loaded from where AssetLoader copied them.
 */
public class NativeMediaPlayerLibraries {
    private static boolean loaded;

    /** Loads each native library that was copied; false if one fails. With none shipped, there is nothing to load. */
    public static synchronized boolean load(Context context) {
        if (loaded) {
            return true;
        }
        File[] files = AssetLoader.getDirectory(context).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".so")) {
                    try {
                        System.load(file.getAbsolutePath());
                    } catch (UnsatisfiedLinkError e) {
                        Log.e("NativeMediaPlayer", "Not loaded: " + file, e);
                        return false;
                    }
                }
            }
        }
        loaded = true;
        return true;
    }
}
