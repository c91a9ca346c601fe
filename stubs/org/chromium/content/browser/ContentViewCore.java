// Part of the Chromium stand-in: Chromium is a renderer, so this keeps only a model of the page:
// its URL and title, the back/forward history, the JavaScript interfaces by name, the scripts it
// was asked to run (each callback gets "null"), and whether it is shown. It runs no page; runs and
// tests play the page's part through the page-side methods at the end.
package org.chromium.content.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.chromium.content_public.browser.JavaScriptCallback;
import org.chromium.content_public.browser.NavigationController;
import org.chromium.content_public.browser.WebContents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentViewCore {
    /** What the content tells its shell. */
    public interface Observer {
        void onUrlChanged(String url);

        void onLoadProgressChanged(double progress);

        void onLoadFinished(String url);

        void onScrollChanged(int offset, int extent);

        void onAboutToShowKeyboard();
    }

    private final View containerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> history = new ArrayList<>();
    private int current = -1;
    private final Map<String, Object> javascriptInterfaces = new HashMap<>();
    private final List<String> scripts = new ArrayList<>();
    private boolean shown = true;
    private Observer observer;

    private final NavigationController navigationController = new NavigationController() {
        @Override
        public boolean canGoBack() {
            return current > 0;
        }

        @Override
        public boolean canGoForward() {
            return current < history.size() - 1;
        }

        @Override
        public void goBack() {
            if (canGoBack()) {
                navigate(current - 1);
            }
        }

        @Override
        public void goForward() {
            if (canGoForward()) {
                navigate(current + 1);
            }
        }
    };

    private final WebContents webContents = new WebContents() {
        /** A page of the model has no title of its own, so it shows its URL, as a browser does. */
        @Override
        public String getTitle() {
            return getUrl();
        }

        @Override
        public NavigationController getNavigationController() {
            return navigationController;
        }
    };

    public ContentViewCore(Context context) {
        containerView = new View(context);
        // A renderer's content view takes the page's touches.
        containerView.setClickable(true);
    }

    public View getContainerView() {
        return containerView;
    }

    public WebContents getWebContents() {
        return webContents;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void loadUrl(String url) {
        history.subList(current + 1, history.size()).clear();
        history.add(url);
        navigate(history.size() - 1);
    }

    private void navigate(final int index) {
        current = index;
        final String url = history.get(index);
        handler.post(new Runnable() {
            @Override
            public void run() {
                observer.onUrlChanged(url);
                observer.onLoadProgressChanged(1);
                observer.onLoadFinished(url);
            }
        });
    }

    public String getUrl() {
        return current < 0 ? "" : history.get(current);
    }

    public void onShow() {
        shown = true;
    }

    public void onHide() {
        shown = false;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    public void evaluateJavaScript(String script, final JavaScriptCallback callback) {
        scripts.add(script);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.handleJavaScriptResult("null");
                }
            });
        }
    }

    // The page's side, for runs and tests.

    public boolean isShown() {
        return shown;
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public List<String> getScripts() {
        return scripts;
    }

    public void scrollTo(int offset, int extent) {
        observer.onScrollChanged(offset, extent);
    }

    public void focusTextInput() {
        observer.onAboutToShowKeyboard();
    }
}
