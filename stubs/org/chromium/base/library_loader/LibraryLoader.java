// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.base.library_loader;

/** Loads the browser's native library; the stand-in has none to load. */
public class LibraryLoader {
    public static void ensureInitialized() throws ProcessInitException {
    }
}
