// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.base.library_loader;

public class ProcessInitException extends Exception {
    public ProcessInitException(String message) {
        super(message);
    }
}
