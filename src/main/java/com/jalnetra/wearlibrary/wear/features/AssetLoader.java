/*
 * Copies the tree under the "app" assets folder into a folder of the same name in the app's files
 * directory. It then records the app's version code in shared preferences, but only once every
 * file has been written. isLoaded compares that record with the current version code, so a new app
 * version copies everything again. A copy that fails leaves the record unchanged, and the next
 * load starts over.
 */
package com.jalnetra.wearlibrary.wear.features;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files that the app ships in its assets folder "app", copied to its own storage before use,
 * once for each app version.
 */
public class AssetLoader {
    private static final String FOLDER = "app";

    /**
     * When nothing is stored, the value read is -1, so on a fresh install the first load copies.
     */
    public static boolean isLoaded(Context context) {
        return context.getSharedPreferences("AssetLoader", Context.MODE_PRIVATE).getLong("version", -1) == version(context);
    }

    /** Where the copies are. */
    public static File getDirectory(Context context) {
        return new File(context.getFilesDir(), FOLDER);
    }

    /** Copies every asset that is not copied yet for this version; false when one fails. */
    public static synchronized boolean load(Context context) {
        if (isLoaded(context)) {
            return true;
        }
        try {
            // The top folder is created first so that copy can write the top-level files into it.
            getDirectory(context).mkdirs();
            for (String child : context.getAssets().list(FOLDER)) {
                copy(context.getAssets(), FOLDER + "/" + child, new File(getDirectory(context), child));
            }
        } catch (IOException e) {
            Log.e("AssetLoader", "Assets not copied", e);
            return false;
        }
        // The version is stored only after every asset has been copied. commit writes
        // synchronously, so isLoaded sees the new value as soon as load returns true.
        context.getSharedPreferences("AssetLoader", Context.MODE_PRIVATE).edit().putLong("version", version(context)).commit();
        return true;
    }

    /**
     * An asset path with no children is streamed to target as a file. A path with children becomes
     * a directory, and each child is copied into it recursively, so "app/img/a.png" lands at
     * files/app/img/a.png.
     */
    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copy(assets, path + "/" + child, new File(target, child));
            }
        } else {
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the n bytes that read filled.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }

    /**
     * Falls back to 0 if the package's own info can't be found.
     */
    private static long version(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
