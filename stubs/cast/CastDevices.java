// Stand-in for the cast devices on the phone's network: a registry that runs and tests fill. Each
// device runs a receiver app that takes JSON messages on its namespace (load, pause, resume, seek,
// volume), keeps the playback state that they produce and reports every change. It plays nothing:
// a loaded video lasts DURATION_MS, and advance() lets playback move on.
package cast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CastDevices {
    public static final long DURATION_MS = 3 * 60 * 1000;

    public interface Listener {
        void onStatusChanged(Device device);
    }

    public static class Device {
        public final String id;
        public final String name;
        private String appId;
        private String namespace;
        private Listener listener;
        private String content;
        private String title;
        private boolean playing;
        private boolean paused;
        private boolean finished;
        private long time;
        private long duration;
        private int volume = 50;

        Device(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** Starts the receiver app, which takes messages on the namespace; the listener hears its status. */
        public synchronized void launchApplication(String appId, String namespace, Listener listener) {
            this.appId = appId;
            this.namespace = namespace;
            this.listener = listener;
        }

        public synchronized void stopApplication() {
            appId = null;
            content = null;
            title = null;
            playing = paused = finished = false;
            time = duration = 0;
            listener = null;
        }

        public void sendMessage(String namespace, String message) throws JSONException {
            Listener toTell;
            synchronized (this) {
                if (appId == null || !namespace.equals(this.namespace)) {
                    return;
                }
                JSONObject command = new JSONObject(message);
                switch (command.getString("command")) {
                    case "load":
                        content = command.getString("content");
                        title = command.optString("title");
                        playing = true;
                        paused = finished = false;
                        time = 0;
                        duration = DURATION_MS;
                        break;
                    case "pause":
                        playing = false;
                        paused = content != null;
                        break;
                    case "resume":
                        playing = content != null && !finished;
                        paused = false;
                        break;
                    case "seek":
                        time = Math.max(0, Math.min(duration, command.getLong("time")));
                        break;
                    case "volume":
                        volume = command.getInt("volume");
                        break;
                    default:
                        return;
                }
                toTell = listener;
            }
            toTell.onStatusChanged(this);
        }

        /** Playback moves on by the time; at the end the video is finished. */
        public void advance(long ms) {
            Listener toTell;
            synchronized (this) {
                if (!playing) {
                    return;
                }
                time = Math.min(duration, time + ms);
                if (time == duration) {
                    playing = false;
                    finished = true;
                }
                toTell = listener;
            }
            toTell.onStatusChanged(this);
        }

        public synchronized String getAppId() {
            return appId;
        }

        public synchronized String getContent() {
            return content;
        }

        public synchronized String getTitle() {
            return title;
        }

        public synchronized boolean isPlaying() {
            return playing;
        }

        public synchronized boolean isPaused() {
            return paused;
        }

        public synchronized boolean isFinished() {
            return finished;
        }

        public synchronized long getTime() {
            return time;
        }

        public synchronized long getDuration() {
            return duration;
        }

        public synchronized int getVolume() {
            return volume;
        }
    }

    private static final Map<String, Device> devices = new LinkedHashMap<>();

    public static synchronized Device add(String id, String name) {
        Device device = devices.get(id);
        if (device == null) {
            devices.put(id, device = new Device(id, name));
        }
        return device;
    }

    public static synchronized List<Device> getDevices() {
        return new ArrayList<>(devices.values());
    }

    public static synchronized Device get(String id) {
        return devices.get(id);
    }
}
