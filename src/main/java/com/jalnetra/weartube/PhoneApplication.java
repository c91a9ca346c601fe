/*
 * Sets up the phone side of the app once for each process start, and only in the main process.
 * onCreate calls the init methods of the notification, receiver, crash-reporting, analytics, shop
 * and what's-new helpers in turn. It then registers the API and the ChromecastMediaPlayer with
 * Connection, sets up YoutubeApi, and configures the player with PhoneActivity and a YouTube cast
 * handler. Last, it starts the local proxy and the HttpBridge, both given port 45638.
 */
package com.jalnetra.weartube;

import android.app.Application;

import com.jalnetra.util.ApplicationHelper;
import com.jalnetra.util.NotificationChannels;
import com.jalnetra.util.UserPresentBroadcastReceiver;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.HttpBridge;
import com.jalnetra.wearlibrary.phone.googleservices.GoogleAnalyticsService;
import com.jalnetra.wearlibrary.phone.marketing.PhoneInAppShop;
import com.jalnetra.wearlibrary.phone.marketing.WhatsNewNotification;
import com.jalnetra.wearlibrary.phone.proxy.ProxyServerLauncher;
import com.jalnetra.wearlibrary.phone.util.WearCrashReportingPhone;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz=734085098072068093L,container=734085098072068093L,user=true)
public class PhoneApplication extends Application {static {RT.onClassInit(PhoneApplication.class);}

    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    @MethodMetadata(method=-2842048739377649585L)
    public PhoneApplication() {
    	super();try{if($ON_ENTER_TOGGLE)RT.onEnter(1072796861970876931L,null);
    	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1072796861970876931L,null);throw e;}
    }

    @MethodMetadata(method=-2060383869334058952L)
    @Override
    public void onCreate() {try{RT.onContext(this,1596445655615L,"youtubeMobileAw10Release","45e26aea",true,"https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/dev/current.probes","https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/public/current.probes","https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID_PLACEHOLDER");if($ON_ENTER_TOGGLE)RT.onEnter(307086161883008800L,this);
        super.onCreate();
        // Application.onCreate runs in every process the app starts. Without this check, each
        // extra process would repeat all the setup below.
        if (ApplicationHelper.isRunningOnSubProcess(this)) return; // services are only initialized in the main process
        NotificationChannels.init(this);
        UserPresentBroadcastReceiver.init(this);
        WearCrashReportingPhone.init(this);
        GoogleAnalyticsService.init(this, "UA-XXXXXXXX-X");
        PhoneInAppShop.init(this, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getShowShopPendingIntent(this, "notification"));
        WhatsNewNotification.init(this, 13453, R.drawable.ic_launcher_wear, R.string.app_name, PhoneActivity.getPackageUpgradedNotificationClickedPendingIntent(this));
        Connection.addApi(this);
        // The player is added to Connection here, and Connection.get below fetches it from
        // Connection to configure it.
        Connection.add(this, ChromecastMediaPlayer.class);
        YoutubeApi.init(this);
        Connection.get(this, ChromecastMediaPlayer.class).configure(PhoneActivity.class, new ChromecastMediaPlayer.YoutubePlayerHandler(this, "CAST_APP_ID_PLACEHOLDER", "urn:x-cast:com.jalnetra.weartube"));
        // ProxyServerLauncher.start ignores every call after the first, so the port is bound only
        // on the first onCreate in this process.
        ProxyServerLauncher.start(this, 45638);
        HttpBridge.start(this, 45638);
    }catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,307086161883008800L,this);throw e;}
    }
}
