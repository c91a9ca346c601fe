/*
 * Runs a watch screen that pages between a video list, a video player and, once requested, a list
 * of related videos. onCreate either hands off to LoadingActivity when assets are not yet loaded,
 * or builds the pages and then acts on the launching intent's extras: related search, a video to
 * play, a search query. onNewIntent handles the same extras for a running instance, adds the
 * related page, and can stop playback. The static launchers are the writers of these extras. The
 * browser hooks inherited from BrowserBasedActivity are served by the player view.
 */
package com.jalnetra.weartube;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.WindowManager;

import com.jalnetra.util.IntentHelper;
import com.jalnetra.wear.browser.Browser;
import com.jalnetra.wear.browser.BrowserBasedActivity;
import com.jalnetra.wearlibrary.wear.features.AssetLoader;
import com.jalnetra.wearlibrary.wear.features.ConnectivityStatus;
import com.jalnetra.wearlibrary.wear.features.InstallStatus;
import com.jalnetra.wearlibrary.wear.util.Analytics;
import com.jalnetra.wearlibrary.wear.views.PagerActivityLayout;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@ClassMetadata(clazz=364958570234783677L, container=364958570234783677L, user=true)
public class WearableActivity extends BrowserBasedActivity {

    /**
     * These keys are both written by the static launchers and read in onCreate and onNewIntent, so
     * a changed value must match on both sides; they are static but not final.
     */
    @FieldMetadata(field=570207324887620056L)
    private static String EXTRA_SEARCH_RELATED_VIDEO = "EXTRA_SEARCH_RELATED_VIDEO";
    @FieldMetadata(field=-5306752958180567425L)
    private static String EXTRA_SHOW_VIDEO = "EXTRA_SHOW_VIDEO";
    @FieldMetadata(field=1184711825489198923L)
    private static String EXTRA_SEARCH_QUERY = "EXTRA_SEARCH_QUERY";
    @FieldMetadata(field=2186613198501321136L)
    private static String EXTRA_STOP_VIDEO = "EXTRA_STOP_VIDEO";

    /**
     * These views are assigned only on the full onCreate path, after assets and before native
     * libraries load.
     */
    @FieldMetadata(field=506356813137488929L)
    private VideoListView videoListView;
    @FieldMetadata(field=1437181102096166575L)
    private VideoView videoView;
    /**
     * Created lazily by searchRelated, so it stays null until a related search runs.
     */
    @FieldMetadata(field=3015716481839427877L)
    private VideoListView relatedVideosListView;
    @FieldMetadata(field=4726724706274353288L)
    private PagerActivityLayout pagerLayout;
    /**
     * Set only when onCreate returns early to show LoadingActivity, so onDestroy knows the views
     * were never built.
     */
    @FieldMetadata(field=-5455742264443107539L)
    private boolean hasToLoadAssets;

    @MethodMetadata(method=1153820427698544460L)
    public WearableActivity() {
        super();
    }

    @Override
    @MethodMetadata(method=1106920994298303555L)
    protected void onCreate(Bundle savedInstanceState) {
        RT.onContext(this, 1596445339385L, "youtubeWearAw10Release", "45e26aea", true,
            "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/dev/current.probes",
            "https://probes.probelytics.com/project/PROBELYTICS_PROJECT_ID/audience/public/current.probes",
            "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROBELYTICS_PROJECT_ID");
        super.onCreate(savedInstanceState);

        // With assets missing, no views are built here; the loading screen takes over.
        if (!AssetLoader.isLoaded(this)) {
            hasToLoadAssets = true;
            LoadingActivity.show(this);
            return;
        }

        Analytics.logPageView(this, "Tube", "Show video list");

        videoListView = new VideoListView(this);
        videoListView.setSearchEnabled(true);
        videoView = new VideoView(this);

        pagerLayout = new PagerActivityLayout(this);
        pagerLayout.setContentViews(videoListView, videoView);
        // Page indices follow the order given to setContentViews: 0 list, 1 player, 2 related.
        // Leaving the player for page 0 or 2 calls onPageDeselected on it; page 2 exists only
        // after onNewIntent, which fills relatedVideosListView first.
        pagerLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            @MethodMetadata(method=404052372788686329L)
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            @MethodMetadata(method=-4718312318459964780L)
            public void onPageSelected(int position) {
                if (position == 0) {
                    videoView.onPageDeselected();
                    videoListView.onPageSelected();
                }
                else if (position == 1) {
                    videoView.onPageSelected();
                }
                else if (position == 2) {
                    videoView.onPageDeselected();
                    relatedVideosListView.onPageSelected();
                }
            }

            @Override
            @MethodMetadata(method=2442252320810739973L)
            public void onPageScrollStateChanged(int state) {
            }
        });
        setContentView(pagerLayout);

        loadAssets();

        // When native libraries fail to load, the activity finishes before any intent extras are
        // acted on.
        boolean nativeLibrariesLoaded = NativeMediaPlayerLibraries.load(this);
        if (!nativeLibrariesLoaded) {
            finish();
            return;
        }

        // Here the related list is only filled; the pager keeps two pages and gets a third only in
        // onNewIntent.
        if (getIntent().hasExtra(EXTRA_SEARCH_RELATED_VIDEO)) {
            searchRelated(getIntent().getStringExtra(EXTRA_SEARCH_RELATED_VIDEO));
        }

        YoutubeApi.getInstance().updateVideosComplication();
        // The video is read back with the same IntentHelper key used by showVideo and
        // getStartPendingIntent. It is loaded, the pager jumps to page 1, and related videos are
        // then fetched by its id.
        if (getIntent().hasExtra(EXTRA_SHOW_VIDEO)) {
            YoutubeApiBase.YTVideo video = (YoutubeApiBase.YTVideo) IntentHelper.getObject(getIntent(), EXTRA_SHOW_VIDEO);
            videoView.loadVideo(video);
            pagerLayout.showContentView(1);

            // Also show related videos for this video
            searchRelated(video.id);
        }

        if (getIntent().hasExtra(EXTRA_SEARCH_QUERY)) {
            videoListView.setSearchQuery(getIntent().getStringExtra(EXTRA_SEARCH_QUERY));
        }

        InstallStatus.showToast(this);
        // The Runnable passed here does nothing when run.
        showInstallCompanionAppIfNotInstalled(R.string.install_companion_app_to_signin, new Runnable() {
            @Override
            @MethodMetadata(method=644355898700440725L)
            public void run() {
            }
        });
    }

    @Override
    @MethodMetadata(method=767958698254786051L)
    protected void onNewIntent(Intent intent) {
        // Receives intents for an instance that is already running, such as those from
        // searchRelated with FLAG_ACTIVITY_REORDER_TO_FRONT.
        RT.onNewIntent(this, intent);
        super.onNewIntent(intent);

        // Display related videos
        if (intent.hasExtra(EXTRA_SEARCH_RELATED_VIDEO)) {
            searchRelated(intent.getStringExtra(EXTRA_SEARCH_RELATED_VIDEO));
            // searchRelated runs first so relatedVideosListView is non-null before it becomes the
            // third page, and page 2 is then shown.
            pagerLayout.setContentViews(videoListView, videoView, relatedVideosListView);
            pagerLayout.showContentView(2);
        }

        if (intent.hasExtra(EXTRA_SHOW_VIDEO)) {
            YoutubeApiBase.YTVideo video = (YoutubeApiBase.YTVideo) IntentHelper.getObject(intent, EXTRA_SHOW_VIDEO);
            videoView.loadVideo(video);
            pagerLayout.showContentView(1);
        }

        // The stop extra only needs to be present; its stored value is not read.
        if (intent.hasExtra(EXTRA_STOP_VIDEO)) {
            videoView.stopPlaying();
        }
    }

    @MethodMetadata(method=3356920416509497595L)
    private void searchRelated(String id) {
        // Reuses a single related list across searches; each call only starts a new search on it.
        if (relatedVideosListView == null) {
            relatedVideosListView = new VideoListView(this);
        }

        relatedVideosListView.searchRelated(id);
    }

    @Override
    @MethodMetadata(method=1763155141443638712L)
    protected void onResume() {
        Log.d("XXX", "onResume()");
        super.onResume();
        videoView.onResume();

        videoListView.scrollToTop();
        // The callback may arrive after the activity is gone, so it checks isDestroyed before
        // touching the player view.
        ConnectivityStatus.checkConnectivity(this, new ConnectivityStatus.ConnectivityCallback() {
            @Override
            @MethodMetadata(method=-2381427617031420865L)
            public void onConnectivityChanged() {
                if (!isDestroyed()) {
                    videoView.onConnectivityChanged();
                }
            }
        });
    }

    @Override
    @MethodMetadata(method=3775686519521316501L)
    protected void onDestroy() {
        super.onDestroy();

        // On the loading-screen path the views were never created, so teardown stops here.
        if (hasToLoadAssets) {
            return;
        }

        videoView.onDestroy();
        // State is saved before the process may be ended below.
        YoutubeApi.getInstance().save();

        // With assets loaded, the activity ends its own process, which discards everything else
        // running in it.
        if (AssetLoader.isLoaded(this)) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    @MethodMetadata(method=-1672948054152028015L)
    protected void onStop() {
        // The player view stops before the base class stops.
        videoView.onStop();
        super.onStop();
    }

    @Override
    @MethodMetadata(method=2570155678952310600L)
    protected Browser createBrowser() {
        return videoView.createBrowser();
    }

    @Override
    @MethodMetadata(method=1465732827024072468L)
    protected List<String> getAdditionalChromiumCommandlineSwitches() {
        // Copies the base switches and adds one that lets media play without a user gesture.
        List<String> result = new ArrayList<String>();
        result.addAll(super.getAdditionalChromiumCommandlineSwitches());
        result.add("disable-gesture-requirement-for-media-playback");
        return result;
    }

    @Override
    @MethodMetadata(method=-1069210503515829955L)
    protected void showBrowser(Browser browser) {
        // The browser is shown inside the player view.
        videoView.showBrowser(browser);
    }

    /**
     * Hiding is left empty, so a shown browser stays in the player view.
     */
    @Override
    @MethodMetadata(method=1516675087345145200L)
    protected void hideBrowser(Browser browser) {
    }

    @MethodMetadata(method=-5068279290299708956L)
    public static void show(Context context) {
        // Plain launch with no extras or flags.
        launchActivity(context, new Intent(context, WearableActivity.class));
    }

    @MethodMetadata(method=2116891355237206001L)
    public static void showSearchedVideos(Context context, String query) {
        Intent intent = new Intent(context, WearableActivity.class);
        intent.putExtra(EXTRA_SEARCH_QUERY, query);
        launchActivity(context, intent);
    }

    @MethodMetadata(method=-1795023021563121744L)
    public static void searchRelated(Context context, String id) {
        Intent intent = new Intent(context, WearableActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward, so its extra usually
        // arrives through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(EXTRA_SEARCH_RELATED_VIDEO, id);
        launchActivity(context, intent);
    }

    @MethodMetadata(method=-1772349567859885789L)
    public static void showVideo(Context context, YoutubeApiBase.YTVideo video) {
        Intent intent = new Intent(context, WearableActivity.class);
        IntentHelper.putExtra(intent, EXTRA_SHOW_VIDEO, video);
        // FLAG_ACTIVITY_NEW_TASK lets callers outside an activity, such as a service, start the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(context, intent);
    }

    @MethodMetadata(method=1986850230664513725L)
    public static void stopPlaying(Context context) {
        Intent intent = new Intent(context, WearableActivity.class);
        // The value true is stored, but the receiver only tests for the key.
        IntentHelper.putExtra(intent, EXTRA_STOP_VIDEO, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchActivity(context, intent);
    }

    @MethodMetadata(method=-4434465030022309348L)
    public static PendingIntent getStartPendingIntent(Context context, YoutubeApiBase.YTVideo video) {
        Intent intent = new Intent(context, WearableActivity.class);
        IntentHelper.putExtra(intent, EXTRA_SHOW_VIDEO, video);

        // A random request code makes each PendingIntent distinct, so one for a different video
        // does not reuse an earlier one's extras; equal random values could still collide.
        return getActivityPendingIntent(
                context,
                new Random().nextInt(),
                intent,
                0);
    }

    @MethodMetadata(method=1482782590932925984L)
    public void setScreenOn(boolean on) {
        // Keeps the screen awake while on is true and clears the flag otherwise.
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        // The class is passed to RT on load; when the toggles are set, entry and any throwable are
        // also passed before the throwable is rethrown.
        try {
            RT.onClassInit(WearableActivity.class);

            if ($ON_ENTER_TOGGLE)
                RT.onEnter(992047123700713024L, null);

        }
        catch (Throwable $throw) {
            if ($ON_THROW_TOGGLE)
                RT.onThrow($throw, 992047123700713024L, null);

            throw $throw;
        }
    }

    private static PendingIntent getActivityPendingIntent(Context context, int requestCode, Intent intent, int flags) {

        // Building the PendingIntent is left to RT.do_getActivity with the same arguments.
        return RT.do_getActivity(context, requestCode, intent, flags);

    }

    private static void launchActivity(Object context, Intent intent) {
        ((Context) context).startActivity(intent);

        // The activity is started first and RT is told afterwards; a context that is not a Context
        // fails the cast before either step.
        RT.on_startActivity(context, intent);

    }

}
