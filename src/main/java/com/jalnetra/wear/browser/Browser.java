/*
 * Embeds a Shell browser view in a FrameLayout and exposes a small browsing API over it. Each
 * constructor builds the Shell from the same Context, plus the attributes when inflated from XML,
 * and then calls init, which adds the Shell as a child that fills this layout. Navigation queries
 * and commands go through the Shell's ContentViewCore to its WebContents and NavigationController,
 * while page URL, loading, keyboard, listener and JavaScript calls go straight to the Shell.
 * Besides the Shell, the only state kept here is an optional visibility listener, notified after
 * onShow and onHide have reached the web content. Every method body, and each constructor body
 * after super, is wrapped so that RT is told of entry when $ON_ENTER_TOGGLE is set and of any
 * throwable when $ON_THROW_TOGGLE is set, after which the throwable is rethrown unchanged.
 */
package com.jalnetra.wear.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalnetra.wearlibrary.wear.views.Keyboard;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import org.chromium.content.browser.ContentViewCore;
import org.chromium.content_public.browser.JavaScriptCallback;
import org.chromium.content_shell.Shell;

@ClassMetadata(clazz = 44462131533735577L, container = 44462131533735577L, user = true)
public class Browser extends FrameLayout {
    /**
     * When true, each wrapped body reports its entry to RT with its own fixed id, the receiver
     * (null in the constructors) and its arguments.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * When true, a throwable caught in a wrapped body is reported to RT with the same id and
     * arguments as the entry report before it is rethrown.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        // Registers the class with RT once, at class initialization, so this runs before any
        // instance is built.
        RT.onClassInit(Browser.class);
    }

    /**
     * Callback for visibility changes; Browser calls it only if one is set, and only after its own
     * show or hide work is done.
     */
    @ClassMetadata(clazz = 3306435131252260000L, container = 3306435131252260000L, user = true)
    public interface OnVisibilityChangedListener {
        @MethodMetadata(method = 3019045138817542000L)
        public void onShow();

        @MethodMetadata(method = 2993309277546555625L)
        public void onHide();
    }

    @MethodMetadata(method = -40349305093123873L)
    public Browser(Context context) {
        // super has to run first, so a failure inside the FrameLayout constructor happens outside
        // the try and is not reported to RT.
        super(context);
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1890849938384902491L, null, context);
            // shell is final and must be assigned before init, because init adds it as a child;
            // swapping these two lines would hand addView a null view.
            this.shell = new Shell(context);
            init();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1890849938384902491L, null, context);
            throw $t;
        }
    }

    @MethodMetadata(method = -2074691446085388L)
    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-1840341553236446868L, null, context, attrs);
            // The XML attributes are passed on to the Shell as well, so the Shell is built from
            // the same attribute set as this frame.
            this.shell = new Shell(context, attrs);
            init();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -1840341553236446868L, null, context, attrs);
            throw $t;
        }
    }

    /**
     * Assigned once in each constructor and never replaced, so every delegating method works on
     * the same Shell for this view's lifetime.
     */
    @FieldMetadata(field = -1582435859337374283L)
    private final Shell shell;
    
    /**
     * Null until set, and it can be set back to null; onShow and onHide check for null before
     * calling it.
     */
    @FieldMetadata(field = -764433737755098125L)
    private OnVisibilityChangedListener visibilityChangedListener;
    
    @MethodMetadata(method = 1012365836367859656L)
    private void init() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1256794317666138144L, this);
            // MATCH_PARENT in both directions makes the Shell take up the whole frame.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(shell, params);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1256794317666138144L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -2100479251272308523L)
    public boolean canGoBack() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(2039775922783304715L, this);
            // Reads the navigation history of whatever WebContents the Shell's ContentViewCore
            // holds now; goBack acts through this same chain.
            return shell.getContentViewCore().getWebContents().getNavigationController()
                    .canGoBack();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 2039775922783304715L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -844751315593150071L)
    public boolean canGoForward() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-953379390438871249L, this);
            // Mirrors canGoBack, reading the same NavigationController that goForward later uses.
            return shell.getContentViewCore().getWebContents().getNavigationController()
                    .canGoForward();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -953379390438871249L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 667863387445300820L)
    public String getPageUrl() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(2420533395788334056L, this);
            return shell.getPageUrl();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 2420533395788334056L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -1509391940155536655L)
    public String getPageTitle() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-1475523572765945157L, this);
            // The title comes from the WebContents, whereas getPageUrl asks the Shell directly.
            return shell.getContentViewCore().getWebContents().getTitle();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -1475523572765945157L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -1478268192548668105L)
    public void scrollToTop() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1119281703003244641L, this);
            // Scrolling is done by the Shell's container view, not by this frame or the Shell.
            shell.getShellContainer().scrollToTop();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1119281703003244641L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -3427948647662785059L)
    public void goBack() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-1430123843377420657L, this);
            // Callers can check canGoBack first, since it reads the same NavigationController.
            shell.getContentViewCore().getWebContents().getNavigationController().goBack();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -1430123843377420657L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -2202789478353822947L)
    public void goForward() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(2012418896538961479L, this);
            shell.getContentViewCore().getWebContents().getNavigationController().goForward();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 2012418896538961479L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -4290673776290758808L)
    public void setBrowserListener(BrowserListener browserListener) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-21614089683834432L, this, browserListener);
            // The listener is held by the Shell, not stored in this class.
            shell.setBrowserListener(browserListener);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -21614089683834432L, this, browserListener);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 5159152000807932912L)
    public void setVisibilityChangedListener(OnVisibilityChangedListener visibilityChangedListener) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-523821786444247976L, this, visibilityChangedListener);
            // Replaces any earlier listener; passing null stops the show and hide notifications.
            this.visibilityChangedListener = visibilityChangedListener;
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -523821786444247976L, this, visibilityChangedListener);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -1208240758266385365L)
    public void loadUrl(String url) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-3713561228924737839L, this, url);
            shell.loadUrl(url);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -3713561228924737839L, this, url);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 965044914641639200L)
    public void setSuppressProgressbar(boolean suppressProgressbar) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-80574325761189456L, this, suppressProgressbar);
            shell.setSuppressProgressbar(suppressProgressbar);
        }catch(Throwable $t) {
            // The primitive flag is boxed explicitly here to fit RT's argument list.
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -80574325761189456L, this, new Boolean(suppressProgressbar));
            throw $t;
        }
    }
    
    @MethodMetadata(method = -920572779702962708L)
    public void setKeyboard(Keyboard keyboard) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1721512880076136608L, this, keyboard);
            shell.setKeyboard(keyboard);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1721512880076136608L, this, keyboard);
            throw $t;
        }
    }
    
    @MethodMetadata(method = -3470155619587634285L)
    public Keyboard getKeyboard() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-443493791366463395L, this);
            return shell.getKeyboard();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -443493791366463395L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 1091483005439075200L)
    public void onShow() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1861609991992064640L, this);
            // The core is null-checked here, so a show that comes before the core exists still
            // reaches the listener.
            ContentViewCore contentViewCore = shell.getContentViewCore();
            if (contentViewCore != null) {
                contentViewCore.onShow();
            }
            if (visibilityChangedListener != null) {
                visibilityChangedListener.onShow();
            }
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1861609991992064640L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 1071478784598224059L)
    public void onHide() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1841312553385853625L, this);
            // Hiding goes through the Shell itself, whereas showing goes to the ContentViewCore;
            // the listener is told only after this call returns without throwing.
            shell.onHide();
            if (visibilityChangedListener != null) {
                visibilityChangedListener.onHide();
            }
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1841312553385853625L, this);
            throw $t;
        }
    }
    
    @MethodMetadata(method = 2418469786286476741L)
    public boolean isAlive() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-935316084816901421L, this);
            return shell.isAlive();
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -935316084816901421L, this);
            throw $t;
        }
    }


    @MethodMetadata(method = -5308111293154514832L)
    public void addJavaScriptInterface(Object object, String name) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1534743703307957440L, this, object, name);
            // Hands the object, and the name it should be known by, to the Shell unchanged.
            shell.addJavaScriptInterface(object, name);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1534743703307957440L, this, object, name);
            throw $t;
        }
    }

    @MethodMetadata(method = -1897471181619784475L)
    public void evaluateJavaScript(String script, final JavaScriptCallback callback) {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(-637048680496746525L, this, script, callback);
            // The callback is passed through untouched; when it runs is decided by the Shell.
            shell.evaluateJavaScript(script, callback);
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, -637048680496746525L, this, script, callback);
            throw $t;
        }
    }

    @MethodMetadata(method = -3982766056204047420L)
    Shell getShell() {
        try {
            if ($ON_ENTER_TOGGLE) RT.onEnter(1823000306772539704L, this);
            return shell;
        }catch(Throwable $t) {
            if ($ON_THROW_TOGGLE) RT.onThrow($t, 1823000306772539704L, this);
            throw $t;
        }
    }
}
