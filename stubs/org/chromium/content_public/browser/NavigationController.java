// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of what the app asks of it.
package org.chromium.content_public.browser;

public interface NavigationController {
    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();
}
