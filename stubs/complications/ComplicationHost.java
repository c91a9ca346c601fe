// Stand-in for the complication host: the watch face, with the system part that creates a
// provider service and asks it for its data. It keeps what it shows for each provider.
// Only the members that are called.
package complications;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComplicationHost {
    /** What a complication shows: a text, an icon and an image, each of them optional. */
    public static class Data {
        public final String text;
        public final int icon;
        public final byte[] image;

        public Data(String text, int icon, byte[] image) {
            this.text = text;
            this.icon = icon;
            this.image = image;
        }
    }

    /** A complication provider service answers the host with this. */
    public interface Provider {
        Data onComplicationUpdate();
    }

    private static final Map<Class<?>, Data> shown = new LinkedHashMap<>();

    /** The watch face puts the provider's complication on screen and asks it for its data. */
    public static synchronized void show(Context context, Class<? extends Service> providerClass) {
        shown.put(providerClass, null);
        update(context, providerClass);
    }

    public static synchronized Data getShown(Class<? extends Service> providerClass) {
        return shown.get(providerClass);
    }

    /** A provider's data changed: the host asks every provider it shows again. */
    public static synchronized void requestUpdateAll(Context context) {
        for (Class<?> providerClass : shown.keySet()) {
            update(context, providerClass);
        }
    }

    private static void update(Context context, Class<?> providerClass) {
        try {
            Service service = (Service) providerClass.getDeclaredConstructor().newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, context.getApplicationContext());
            service.onCreate();
            shown.put(providerClass, ((Provider) service).onComplicationUpdate());
            service.onDestroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(providerClass + " is no provider service", e);
        }
    }
}
