/*
 * Builds a browser view from a ShellContainer that holds the ContentViewCore's view, with a
 * horizontal progress bar on top. The core's observer drives the bar and passes scroll offsets to
 * the container. It also forwards each of its events to the BrowserListener when one is set.
 * Initialization is reported on a later turn of the main looper, so a listener set right after
 * construction still hears it unless close has marked the shell dead first. Loading, script calls
 * and hiding go straight to the core.
 */
package org.chromium.content_shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jalnetra.wear.browser.BrowserListener;
import com.jalnetra.wearlibrary.wear.views.Keyboard;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content_public.browser.JavaScriptCallback;

/**
 * A browser view: its ShellContainer holds the content's view, under a progress bar unless that is
 * suppressed. It loads URLs through its ContentViewCore and tells its BrowserListener what happens.
 */
public class Shell extends FrameLayout {
    private ShellContainer container;
    private ProgressBar progressBar;
    private ContentViewCore contentViewCore;
    private BrowserListener browserListener;
    private Keyboard keyboard;
    private boolean suppressProgressbar;
    /**
     * Cleared only by close, and checked before initialization is reported.
     */
    private boolean alive = true;
    ShellManager manager;

    public Shell(Context context) {
        super(context);
        build();
    }

    public Shell(Context context, AttributeSet attrs) {
        super(context, attrs);
        build();
    }

    private void build() {
        container = new ShellContainer(getContext());
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A horizontal style, so it can show how much of the page has loaded, on a range of 0 to
        // 100.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        contentViewCore = new ContentViewCore(getContext());
        container.addView(contentViewCore.getContainerView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentViewCore.setObserver(new ContentViewCore.Observer() {
            @Override
            public void onUrlChanged(String url) {
                // The bar shows on each URL change unless suppressed, and hides again when the
                // load finishes.
                progressBar.setVisibility(suppressProgressbar ? GONE : VISIBLE);
                if (browserListener != null) {
                    browserListener.onUpdateUrl(url);
                }
            }

            @Override
            public void onLoadProgressChanged(double progress) {
                // Progress comes as a fraction, so 0.37 becomes 37 on the 0 to 100 bar, with any
                // remainder truncated.
                progressBar.setProgress((int) (progress * 100));
                if (browserListener != null) {
                    browserListener.onLoadProgressChanged(progress);
                }
            }

            @Override
            public void onLoadFinished(String url) {
                progressBar.setVisibility(GONE);
                if (browserListener != null) {
                    browserListener.didFinishLoad(url);
                }
            }

            @Override
            public void onScrollChanged(int offset, int extent) {
                // The container learns the offset before the listener does.
                container.onBrowserScrollChanged(offset);
                if (browserListener != null) {
                    browserListener.onScrollOffsetOrExtentChanged(offset, extent);
                }
            }

            @Override
            public void onAboutToShowKeyboard() {
                if (browserListener != null) {
                    browserListener.aboutToShowSoftKeyboard();
                }
            }
        });
        // The content is ready once this turn of the main looper, in which the listener is set, ends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A shell that was closed, or has no listener, by the time this runs reports
                // nothing.
                if (alive && browserListener != null) {
                    browserListener.didFinishInitialization();
                }
            }
        });
    }

    public ContentViewCore getContentViewCore() {
        return contentViewCore;
    }

    public String getPageUrl() {
        return contentViewCore.getUrl();
    }

    public ShellContainer getShellContainer() {
        return container;
    }

    public void setBrowserListener(BrowserListener browserListener) {
        this.browserListener = browserListener;
    }

    public void loadUrl(String url) {
        contentViewCore.loadUrl(url);
    }

    public void setSuppressProgressbar(boolean suppressProgressbar) {
        this.suppressProgressbar = suppressProgressbar;
        // Only turning suppression on hides the bar at once; turning it off waits for the next URL
        // change to show the bar.
        if (suppressProgressbar) {
            progressBar.setVisibility(GONE);
        }
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    public void onHide() {
        contentViewCore.onHide();
    }

    public boolean isAlive() {
        return alive;
    }

    public void addJavaScriptInterface(Object object, String name) {
        contentViewCore.addJavascriptInterface(object, name);
    }

    public void evaluateJavaScript(String script, JavaScriptCallback callback) {
        contentViewCore.evaluateJavaScript(script, callback);
    }

    /** Ends the shell; its manager hides it if it is the active one. */
    public void close() {
        // Marked dead first, even when there is no manager, so a pending initialization report is
        // dropped.
        alive = false;
        if (manager != null) {
            manager.onShellClosed(this);
        }
    }
}
