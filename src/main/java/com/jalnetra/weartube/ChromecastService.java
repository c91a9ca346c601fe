/*
 * A foreground service that shows a notification while casting to a device; tapping the
 * notification opens an activity chosen by the caller. start saves the device name and activity
 * class in static fields, then starts the service. onCreate reads those fields to build the
 * notification, so they must be set before the service is created. A start call made while the
 * service is already running updates the fields but does not rebuild the notification. stop ends
 * the service, and nothing binds to it.
 */
package com.jalnetra.weartube;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

@ClassMetadata(clazz=1557061973570638059L,container=1557061973570638059L,user=true)
public class ChromecastService extends Service {static {RT.onClassInit(ChromecastService.class);}
	
	@OnEnterToggle
	private static boolean $ON_ENTER_TOGGLE;
	@OnThrowToggle
	private static boolean $ON_THROW_TOGGLE;

	/**
	 * Static, so the values of the last start call outlive each service instance. The name fills
	 * the ticker, title and text of the notification.
	 */
	@FieldMetadata(field=-1861863508616050760L)
	private static String deviceName;
	
	@FieldMetadata(field=-2396064668048518817L)
	private static Class castActivity;
	
	@MethodMetadata(method=-2891529510671500032L)
	public ChromecastService() {super();try{if($ON_ENTER_TOGGLE)RT.onEnter(1149694753350884897L,null);
    }catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1149694753350884897L,null);throw e;}
    }
	
	@MethodMetadata(method=90029309918174949L)
	public static void start(Context context, String device, Class activityToShowAndGiveNotificationControlsFor) {try{if($ON_ENTER_TOGGLE)RT.onEnter(-311036542132097880L,null,context,device,activityToShowAndGiveNotificationControlsFor);
		deviceName = device;
		castActivity = activityToShowAndGiveNotificationControlsFor;
		// startService triggers onCreate only when the service is not already running. That is why
		// the fields above are written first.
		context.startService(new Intent(context, ChromecastService.class));
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-311036542132097880L,null,context,device,activityToShowAndGiveNotificationControlsFor);throw e;}
	}
	
	@MethodMetadata(method=-8118231911392245951L)
	public static void stop(Context context) {try{if($ON_ENTER_TOGGLE)RT.onEnter(2133496132538040400L,null,context);
		// Destroying the service also takes down the notification that startForeground put up.
		context.stopService(new Intent(context, ChromecastService.class));
	}catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,2133496132538040400L,null,context);throw e;}
	}
    
    @MethodMetadata(method=234771659055187288L)
    @Override
    public IBinder onBind(Intent intent) {try{RT.onContext(this,1596445655615L,"youtubeMobileAw10Release","45e26aea",true,"https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/dev/current.probes","https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/public/current.probes","https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID_PLACEHOLDER");if($ON_ENTER_TOGGLE)RT.onEnter(-4898179934561106097L,this,intent);
    	// Returning null means no client can bind; the service runs only through startService.
    	return null;
    }catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,-4898179934561106097L,this,intent);throw e;}
    }
    
    // The notification needs the device and activity that start() named, which a restart by the
    // system would not have.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @MethodMetadata(method=48111058623589813L)
    @Override
    public void onDestroy() {try{if($ON_ENTER_TOGGLE)RT.onEnter(3324055786703851968L,this);
    	super.onDestroy();
    }catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,3324055786703851968L,this);throw e;}
    }    

    @MethodMetadata(method=1284860934001996525L)
    @Override
    public void onCreate() {try{RT.onContext(this,1596445655615L,"youtubeMobileAw10Release","45e26aea",true,"https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/dev/current.probes","https://probes.probelytics.com/project/PROJECT_ID_PLACEHOLDER/audience/public/current.probes","https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID_PLACEHOLDER");if($ON_ENTER_TOGGLE)RT.onEnter(1259748889792818600L,this);
        super.onCreate();
        
        Intent activityIntent = new Intent(this, castActivity);
        // CLEAR_TOP finishes any activities above an existing instance of the activity. SINGLE_TOP
        // then hands the intent to that instance's onNewIntent instead of creating a new one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // flags like this help to bring activity back to front if it already exists
        PendingIntent pendingActivityIntent = RT.do_getActivity(this, 0, activityIntent, 0);

        // Posts on the channel with id "other". The posting time is set to the moment the service
        // is created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "other");
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.cast_ic_notification_on);
        // The same deviceName is used three times, so a null name leaves the ticker, title and
        // text all unset.
        builder.setTicker(deviceName);
        builder.setContentTitle(deviceName);
        builder.setContentText(deviceName);
        builder.setContentIntent(pendingActivityIntent);
        Notification notification = builder.build();
        // PRIORITY_MIN is written directly on the built Notification; its priority field only
        // exists from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) notification.priority = NotificationCompat.PRIORITY_MIN;

        // The fixed id 53453454 stands for this notification, and another call with the same id
        // replaces it rather than adding a second one.
        startForeground(53453454, notification);
        RT.on_startForeground(this, 53453454, notification);
    }catch(Throwable e){if($ON_THROW_TOGGLE)RT.onThrow(e,1259748889792818600L,this);throw e;}
    }

}
