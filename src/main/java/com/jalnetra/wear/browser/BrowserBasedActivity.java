/*
 * Base activity that starts the Chromium content layer and hands browser creation, showing and
 * hiding to subclasses. onCreate checks that the native libraries are available, then
 * initChromiumLibraries sets the process command line, loads the library, builds the window and a
 * ShellManager whose overrides call createBrowser, showBrowser and hideBrowser, and starts the
 * browser process asynchronously. openUrl calls made before startup succeeds are parked in
 * urlToOpen, and onInitializationFinished replays the last one. Lifecycle and activity-result
 * callbacks are forwarded to activeBrowser. Every method body is wrapped so that, when the static
 * toggles are set, RT sees method entry and any throwable before it is rethrown.
 */
package com.jalnetra.wear.browser;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalnetra.wearbrowserlibrary.R;
import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.chromium.base.CommandLine;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.library_loader.NativeLibraries;
import org.chromium.base.library_loader.ProcessInitException;
import org.chromium.content.browser.BrowserStartupController;
import org.chromium.content.browser.DeviceUtils;
import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;
import org.chromium.ui.base.ActivityWindowAndroid;
import org.chromium.ui.base.WindowAndroid;

@ClassMetadata(clazz=1855556133817709235L,container=1855556133817709235L,user=true)
public abstract class BrowserBasedActivity extends WearActivityBase {
    /**
     * When true, each method reports its entry and arguments to RT before running its body.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * When true, each method's catch block reports the throwable to RT, then rethrows it
     * unchanged.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
	@FieldMetadata(field=1007070157590386417L)
    private static final String TAG = "BrowserActivityBase";

    /**
     * Created in initChromiumLibraries; onActivityResult dereferences it, so that method assumes
     * the Chromium setup has run.
     */
    @FieldMetadata(field=1977925816483151511L)
    private WindowAndroid mWindowAndroid;
    /**
     * Stays null when onCreate finishes early because the native libraries are unavailable.
     */
    @FieldMetadata(field=-1158936142607714619L)
    private ShellManager mShellManager;
    /**
     * Set to true only by the browser-process success callback; it decides whether openUrl loads
     * now or defers.
     */
    @FieldMetadata(field=-4959862055030925L)
    private boolean initializationFinished;
    /**
     * Holds the URL requested before startup finished; each deferred openUrl call overwrites it,
     * so only the last one is replayed.
     */
    @FieldMetadata(field=1136218551781035723L)
    private String urlToOpen;
    /**
     * Assigned inside createShellView, so it stays null until the ShellManager first launches a
     * shell.
     */
    @FieldMetadata(field=5244115864413605837L)
    private Browser activeBrowser;

    static {
        RT.onClassInit(BrowserBasedActivity.class);
    }

    @MethodMetadata(method=777753972146534220L)
    public BrowserBasedActivity(){
    	super();
    	try {
    		if ($ON_ENTER_TOGGLE) RT.onEnter(710387261485711752L,null);
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 710387261485711752L, null);
    		throw e;
    	}
    }
    
    
    @Override
    @MethodMetadata(method=384179143046987408L)
    public void convertFromTranslucent(){
    	try {
    		// Returns without calling super, so the base class's conversion never runs for browser
    		// activities.
    		if ($ON_ENTER_TOGGLE) RT.onEnter(3606461453398607156L,this);return;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 3606461453398607156L, this);
    		throw e;
    	}
    }
    @MethodMetadata(method=-1674158321390853761L)
    @Override
    protected boolean requiresFastInternet() {
    	try {
    		// Reports true on every call to the base class.
    		if ($ON_ENTER_TOGGLE) RT.onEnter(7522210376066825883L,this);return true;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 7522210376066825883L, this);
    		throw e;
    	}
    }

	@MethodMetadata(method=1353491894834526163L)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
    	// RT receives the activity context first, so probes in the rest of onCreate can report
    	// against it.
    	RT.onContext(this, 1596445339385L, "youtubeWearAw10Release", "45e26aea", true, "https://probes.probelytics.com/project/PROJECT_ID/audience/dev/current.probes", "https://probes.probelytics.com/project/PROJECT_ID/audience/public/current.probes", "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID");
if ($ON_ENTER_TOGGLE) RT.onEnter(-228787090424573725L,this,savedInstanceState);super.onCreate(savedInstanceState);
        // Without the native libraries no Chromium call can work, so the activity closes before
        // touching any of them.
        if (!NativeLibraries.areAvailable(this)) {
            finish();
            return;
        }

        initChromiumLibraries();
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, -228787090424573725L, this, savedInstanceState);
    		throw e;
    	}
    }

    @MethodMetadata(method=-220984032042675275L)
    @Override
    protected void onDestroy() {
    	try {
    	if ($ON_ENTER_TOGGLE) RT.onEnter(678411709322412481L,this);super.onDestroy();

        // Both checks are needed: the manager is null after an early finish, and it may not have
        // launched a shell yet.
        if (mShellManager != null && mShellManager.getActiveShell() != null) {
            mShellManager.getActiveShell().close();
        }
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 678411709322412481L, this);
    		throw e;
    	}
    }

    @MethodMetadata(method=-51201115164744545L)
    private void initChromiumLibraries() {
    	try {
    	// CommandLine is process-wide, so switches are added only on the first initialization;
    	// later activities in the same process reuse the earlier set, including earlier overridden
    	// switches.
    	if ($ON_ENTER_TOGGLE) RT.onEnter(2108112977505842775L,this);if(!CommandLine.isInitialized()){
            CommandLine.init(new String[0]);
            CommandLine.getInstance().appendSwitch("disable-dev-tools");

            // Subclasses can extend the switch list by overriding
            // getAdditionalChromiumCommandlineSwitches.
            for (String s : getAdditionalChromiumCommandlineSwitches()) {
                CommandLine.getInstance().appendSwitch(s);
            }

            DeviceUtils.addDeviceSpecificUserAgentSwitch(this);
        }

        try {
            // A load failure ends the whole process with status -1 rather than running without
            // native code.
            LibraryLoader.ensureInitialized();
        } catch (ProcessInitException e) {
            Log.e(TAG, "ContentView initialization failed.", e);
            System.exit(-1);
        }

        mWindowAndroid = new ActivityWindowAndroid(this);
        // The manager calls these overrides; they tie its shells to the Browser objects the
        // subclass creates.
        mShellManager = new ShellManager(mWindowAndroid, this) {
            @OnEnterToggle
            private static boolean $ON_ENTER_TOGGLE;
            @OnThrowToggle
            private static boolean $ON_THROW_TOGGLE;

            static {
                RT.onClassInit(MethodHandles.lookup().lookupClass());
            }

            @MethodMetadata(method=37466652793701512L)
            @Override
            protected Shell createShellView() {
            	try {
            	// The browser is stored before its shell is returned, so later show and hide calls
            	// can match the shell to activeBrowser.
            	if ($ON_ENTER_TOGGLE) RT.onEnter(-59718328604194260L,this);activeBrowser = createBrowser();
                return activeBrowser.getShell();
            	} catch (Throwable e) {
            		if ($ON_THROW_TOGGLE) RT.onThrow(e, -59718328604194260L, this);
            		throw e;
            	}
            }
            @MethodMetadata(method=-3455151832330902169L)
            @Override
            protected void showShellView(Shell shell) {
            	try {
            	// A shell not owned by the current browser is ignored, so showBrowser only
            	// receives activeBrowser.
            	if ($ON_ENTER_TOGGLE) RT.onEnter(-3237065082785218725L,this,shell);if(activeBrowser !=null && activeBrowser.getShell() == shell) showBrowser(activeBrowser);return;
            	} catch (Throwable e) {
            		if ($ON_THROW_TOGGLE) RT.onThrow(e, -3237065082785218725L, this, shell);
            		throw e;
            	}
            }
            
            @MethodMetadata(method=1381079641855714515L)
            @Override
            protected void hideShell(Shell shell) {
            	try {
            	// Uses the same ownership check as showShellView before calling hideBrowser.
            	if ($ON_ENTER_TOGGLE) RT.onEnter(-49923498171508525L,this,shell);if(activeBrowser !=null && activeBrowser.getShell() == shell) hideBrowser(activeBrowser);return;
            	} catch (Throwable e) {
            		if ($ON_THROW_TOGGLE) RT.onThrow(e, -49923498171508525L, this, shell);
            		throw e;
            	}
            }
        };

        try {
            // Startup is asynchronous: the callbacks run later, and openUrl keeps deferring until
            // onSuccess arrives.
            BrowserStartupController.get(this).startBrowserProcessesAsync(
                    new BrowserStartupController.StartupCallback() {
                        @OnEnterToggle
                        private static boolean $ON_ENTER_TOGGLE;
                        @OnThrowToggle
                        private static boolean $ON_THROW_TOGGLE;

                        static {
                            RT.onClassInit(MethodHandles.lookup().lookupClass());
                        }

                        @MethodMetadata(method=245371218769316709L)
                        @Override
                        public void onSuccess(boolean alreadyStarted) {
                        	try {
                        	// alreadyStarted is ignored, so a fresh start and an already running
                        	// process are both treated as ready.
                        	if ($ON_ENTER_TOGGLE) RT.onEnter(58630024974722592L,this,alreadyStarted);onInitializationFinished();return;
                        	} catch (Throwable e) {
                        		if ($ON_THROW_TOGGLE) RT.onThrow(e, 58630024974722592L, this, new Boolean(alreadyStarted));
                        		throw e;
                        	}
                        }

                        @MethodMetadata(method=2961201221964640185L)
                        @Override
                        public void onFailure() {
                        	try {
                        	// Any startup failure closes the activity through
                        	// onInitializationFailed.
                        	if ($ON_ENTER_TOGGLE) RT.onEnter(-4661411110472238960L,this);onInitializationFailed();return;
                        	} catch (Throwable e) {
                        		if ($ON_THROW_TOGGLE) RT.onThrow(e, -4661411110472238960L, this);
                        		throw e;
                        	}
                        }
                    });
        } catch (ProcessInitException e) {
            Log.e(TAG, "Unable to load native library.", e);
            // A failure thrown synchronously while starting the process ends the whole process
            // with status -1.
            System.exit(-1);
        }
return;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 2108112977505842775L, this);
    		throw e;
    	}
    }

    @MethodMetadata(method=-689670701379791308L)
    protected List<String> getAdditionalChromiumCommandlineSwitches(){
    	try {
    	// On API 23, 23 > 22 (LOLLIPOP_MR1) gives ["no-sandbox"]; on API 22 or lower the list is
    	// empty. The non-empty list is fixed-size, so overrides that want more switches must build
    	// a new list.
    	if ($ON_ENTER_TOGGLE) RT.onEnter(533611931743365120L,this);return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? Arrays.asList("no-sandbox") : Collections.emptyList();
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 533611931743365120L, this);
    		throw e;
    	}
    }
    
    @MethodMetadata(method=-2287757843484215295L)
    @Override
    protected void onStop() {
    	try {
    	if ($ON_ENTER_TOGGLE) RT.onEnter(2801503309982534625L,this);super.onStop();
        // Forwards visibility so the browser can pause while the activity is stopped; onStart
        // undoes it.
        if (activeBrowser != null) activeBrowser.onHide();
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 2801503309982534625L, this);
    		throw e;
    	}
    }

    @MethodMetadata(method=-55358841718610151L)
    @Override
    protected void onStart() {
    	try {
    	if ($ON_ENTER_TOGGLE) RT.onEnter(-2141848332357650371L,this);super.onStart();
        if (activeBrowser != null) activeBrowser.onShow();
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, -2141848332357650371L, this);
    		throw e;
    	}
    }

    @MethodMetadata(method=2495749771821987233L)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	try {
    	// The result goes to RT, then the base class, then the Chromium window, and last to the
    	// browser's keyboard when one exists.
    	if ($ON_ENTER_TOGGLE) RT.onEnter(3110495507711069365L,this,new Integer(requestCode),new Integer(resultCode),data);RT.onActivityResult(this, requestCode, resultCode, data);super.onActivityResult(requestCode, resultCode, data);
        mWindowAndroid.onActivityResult(requestCode, resultCode, data);
        if (activeBrowser != null && activeBrowser.getKeyboard() != null) {
            activeBrowser.getKeyboard().onActivityResult(requestCode, resultCode, data);
        }
return;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 3110495507711069365L, this, new Integer(requestCode), new Integer(resultCode), data);
    		throw e;
    	}
    }

    @MethodMetadata(method=-29238207619740827L)
    private void onInitializationFinished() {
    	try {
    	// The flag is set before the replay, so openUrl loads the URL instead of storing it again;
    	// urlToOpen keeps its value afterwards.
    	if ($ON_ENTER_TOGGLE) RT.onEnter(-341362792240705587L,this);initializationFinished = true;
        if (urlToOpen != null) {
        	openUrl(urlToOpen);
        }		return;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, -341362792240705587L, this);
    		throw e;
    	}
    }

    @MethodMetadata(method=-292632526707302920L)
    private void onInitializationFailed() {
    	try {
    	if ($ON_ENTER_TOGGLE) RT.onEnter(-6460189226390665864L,this);Log.e(TAG, "ContentView initialization failed.");
        // The toast reports the failure to the user before finish closes the activity.
        Toast.makeText(this, R.string.browser_process_initialization_failed, Toast.LENGTH_SHORT)
                .show();
        finish();
		return;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, -6460189226390665864L, this);
    		throw e;
    	}
    }
    
    @MethodMetadata(method=-1634510729043882192L)
    public Browser getActiveBrowser(){
    	try {
    	if ($ON_ENTER_TOGGLE) RT.onEnter(325155638099849860L,this);return activeBrowser;
    	} catch (Throwable e) {
    		if ($ON_THROW_TOGGLE) RT.onThrow(e, 325155638099849860L, this);
    		throw e;
    	}
    }
    
    @MethodMetadata(method=1529390169273227463L)
    public void openUrl(String url) {
		try {
		// Before startup succeeds the URL is only stored; e.g. calls with A then B leave B, and
		// only B opens.
		if ($ON_ENTER_TOGGLE) RT.onEnter(-109944613970195409L,this,url);if(!initializationFinished) {
    		urlToOpen = url;
    		return;
    	}
		
    	
		// An existing browser reuses its shell; otherwise launchShell goes through
		// createShellView, which creates the browser and sets activeBrowser.
		if (activeBrowser != null){
			activeBrowser.loadUrl(url);
		}else {
			mShellManager.launchShell(url);
		}
		return;
		} catch (Throwable e) {
			if ($ON_THROW_TOGGLE) RT.onThrow(e, -109944613970195409L, this, url);
			throw e;
		}
	}
    
    /**
     * Called each time the manager needs a new shell; the returned browser must supply that shell
     * through getShell.
     */
    @MethodMetadata(method=-67968913634337256L)
    protected abstract Browser createBrowser();
    /**
     * Called with activeBrowser only, when the manager hides that browser's shell.
     */
    @MethodMetadata(method=2757057597911079648L)
    protected abstract void hideBrowser(Browser browser);
    /**
     * Called with activeBrowser only, when the manager shows that browser's shell.
     */
    @MethodMetadata(method=-193442645353190835L)
    protected abstract void showBrowser(Browser browser);
}
