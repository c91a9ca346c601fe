/*
 * Lets a watch control a cast receiver through a phone. The same class runs on both sides, and the
 * two instances talk over the Connection message paths below. On the watch, the action methods
 * send command paths. Its onMessageReceived decodes the phone's event paths into cached state
 * (devices, current device, play flags, time, volume) and posts the registered callbacks to the
 * handler made in init. On the phone, commands reach onCommandReceived, which drives a
 * CastDevices.Device through YoutubePlayerHandler and reports devices, cast state and playback
 * status back with sendToWatch. init must run before any action or message, and the phone instance
 * needs configure before a START_CAST arrives.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.os.Handler;

import com.jalnetra.wearlibrary.wear.connection.Connection;

import cast.CastDevices;

import org.json.JSONException;
import org.json.JSONObject;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ClassMetadata(clazz = 3580525675888565943L, container = 3580525675888565943L, user = true)
public class ChromecastMediaPlayer implements Connection.Protocol {

  /**
   * The paths from here to VOLUME_CHANGED are events the phone half sends with sendToWatch and
   * onMessageReceived decodes. The paths after them are commands the watch half sends and
   * onCommandReceived handles, so both instances must use the same strings.
   */
  @FieldMetadata(field = -2115935419708964325L)
  private static final String CAST_DEVICES_CHANGED = "/cast_devices_changed";

  @FieldMetadata(field = -3909466302040288484L)
  private static final String CAST_STARTED = "/cast_started";

  @FieldMetadata(field = -3015491805712159884L)
  private static final String CAST_STOPPED = "/cast_stopped";

  @FieldMetadata(field = -3449241500212606752L)
  private static final String PLAY_STATE_CHANGED = "/cast_play_state_changed";

  @FieldMetadata(field = -301894773701318700L)
  private static final String PLAY_TIME_CHANGED = "/cast_play_time_changed";

  @FieldMetadata(field = 3643232037479974800L)
  private static final String VOLUME_CHANGED = "/cast_volume_changed";

  @FieldMetadata(field = 3865120394639140405L)
  private static final String PAUSE_VIDEO = "/cast_pause_video";

  @FieldMetadata(field = -478773494974960544L)
  private static final String RESUME_VIDEO = "/cast_resume_video";

  @FieldMetadata(field = -1768230360069570667L)
  private static final String SEEK_VIDEO = "/cast_seek_video";

  @FieldMetadata(field = 773818075432739475L)
  private static final String PLAY_VIDEO = "/cast_play_video";

  @FieldMetadata(field = 3537531366050542427L)
  private static final String START_CAST = "/cast_start";

  @FieldMetadata(field = -1597615560535807305L)
  private static final String STOP_CAST = "/cast_stop";

  @FieldMetadata(field = -2659520811465833856L)
  private static final String SET_VOLUME = "/cast_set_volume";

  @FieldMetadata(field = -4155394258160726800L)
  private static final String STOP_SEARCHING_DEVICES = "/cast_stop_devices";

  @FieldMetadata(field = -7359425875722173760L)
  private static final String START_SEARCHING_DEVICES = "/cast_start_devices";

  @FieldMetadata(field = 2563102999546615839L)
  private static final String STOP_EVENTS = "/cast_stop_events";

  @FieldMetadata(field = 2260782680355229227L)
  private static final String START_EVENTS = "/cast_start_events";


  /**
   * Set by init and passed to every send on either side.
   */
  @FieldMetadata(field = 3223946142933607624L)
  private Context context;

  /**
   * Created in init; every callback and every device-search repeat runs on this handler's thread.
   */
  @FieldMetadata(field = -2956162913252437625L)
  private Handler handler;

  /**
   * Non-null while a device search runs; stopSearchingDevices clears it, which ends the repeat
   * scheduled in startSearchingDevices.
   */
  @FieldMetadata(field = -4202235233296605855L)
  private ChromecastMediaPlayer.DevicesCallback devicesCallback;

  @FieldMetadata(field = -1190346294490266100L)
  private ChromecastMediaPlayer.Callback callback;


  /**
   * Replaced as a whole on each CAST_DEVICES_CHANGED, never modified in place, so a list obtained
   * earlier keeps the old devices; CAST_STARTED looks ids up here.
   */
  @FieldMetadata(field = -4481466057799439568L)
  private List<Device> availableCastDevices;

  /**
   * Set only by a CAST_STARTED whose id is found in availableCastDevices; cleared by CAST_STOPPED
   * or by an id that is not found.
   */
  @FieldMetadata(field = -4019994666228624624L)
  private Device currentDevice;

  /**
   * Set by playVideo and cleared by startCasting and by CAST_STOPPED.
   */
  @FieldMetadata(field = 3674609416062468417L)
  private String currentContent;


  /**
   * Watch-side copies of the last PLAY_STATE_CHANGED; playVideo resets all three to false.
   */
  @FieldMetadata(field = -294293188137975345L)
  private boolean isPlaying;

  @FieldMetadata(field = -1776387359904196391L)
  private boolean isPaused;

  /**
   * Kept so that a change of the finished flag can be detected, which makes onPlayCompleted fire
   * once per change to true.
   */
  @FieldMetadata(field = 4180816131597104405L)
  private boolean isFinished;


  /**
   * Updated both by PLAY_STATE_CHANGED and by PLAY_TIME_CHANGED.
   */
  @FieldMetadata(field = -1168745405617674384L)
  private long time;

  @FieldMetadata(field = -2242374783362308083L)
  private long duration;

  /**
   * setVolume writes the requested value here at once; each later VOLUME_CHANGED overwrites it
   * with the device's value.
   */
  @FieldMetadata(field = -2957550194550177507L)
  private int volume;


  @MethodMetadata(method = 627142231507735272L)
  public ChromecastMediaPlayer() {
    // Starts empty, so a CAST_STARTED before any device list finds no match and is reported as
    // onCastStopped.
    this.availableCastDevices = new ArrayList<Device>();
  }

  //------------------------------------------------------------
  // Getters
  //------------------------------------------------------------

  @MethodMetadata(method = -107183624841727161L)
  public List<Device> getAvailableCastDevices() {
    // Returns the field itself; the next device list replaces the field rather than this list.
    return this.availableCastDevices;
  }

  @MethodMetadata(method = -3709452836504980761L)
  public boolean isCasting() {
    // True only after the phone confirms with a matching CAST_STARTED; startCasting alone does not
    // make it true.
    return this.currentDevice != null;
  }

  @MethodMetadata(method = 5618430120205284147L)
  public ChromecastMediaPlayer.Device getCastingDevice() {
    return this.currentDevice;
  }


  @MethodMetadata(method = -142599765659949056L)
  public boolean isPlaying() {
    return this.isPlaying;
  }

  @MethodMetadata(method = -787339593602227692L)
  public boolean isPaused() {
    return this.isPaused;
  }

  @MethodMetadata(method = 378801283098801388L)
  public boolean isFinished() {
    return this.isFinished;
  }

  @MethodMetadata(method = 1531452049315099900L)
  public long getDuration() {
    return this.duration;
  }

  @MethodMetadata(method = 5289976141422042588L)
  public long getCurrentTime() {
    return this.time;
  }

  @MethodMetadata(method = 990453360582510112L)
  public int getVolume() {
    return this.volume;
  }

  @MethodMetadata(method = -5716824725315394620L)
  public String getCurrentContent() {
    return this.currentContent;
  }


  //------------------------------------------------------------
  // Connection.Protocol Interface
  //------------------------------------------------------------

  @Override
  @MethodMetadata(method = 7175953824929560555L)
  public void init(Context context, Connection sender) {
    this.context = context;
    // The no-argument Handler binds to the looper of the thread calling init, so that thread must
    // have a looper, and all callbacks later run on it.
    this.handler = new Handler();
  }

  @Override
  @MethodMetadata(method = 1311551634738428224L)
  public void onConnected() {
  }

  @Override
  @MethodMetadata(method = -472594765654763136L)
  public void onDisconnected() {
  }

  @Override
  @MethodMetadata(method = 7042612752582047500L)
  public void onMessageReceived(String nodeId, String path, Connection.MessageInputStream in)
      throws Exception {
    // Each case must read the fields in exactly the order the phone half writes them, since the
    // stream carries no field names.
    switch (path) {
      case ChromecastMediaPlayer.CAST_DEVICES_CHANGED:
        // sendDevices writes a count and then an id and a name per device; for two devices the
        // stream is 2, id1, name1, id2, name2.
        int devicesCount = in.readInt();
        List<ChromecastMediaPlayer.Device> devices = new ArrayList<ChromecastMediaPlayer.Device>();
        for (int i = 0; i < devicesCount; i++) {
          // Java evaluates arguments left to right, so the first readUTF is the id and the second
          // is the name, matching sendDevices.
          devices.add(new ChromecastMediaPlayer.Device(in.readUTF(), in.readUTF()));
        }
        this.availableCastDevices = devices;

        if (this.devicesCallback != null) {
          // devices is effectively final, so the anonymous Runnable can capture it; the callback
          // gets the new list on the handler thread.
          this.handler.post(new Runnable() {
            @Override
            public void run() {
              ChromecastMediaPlayer.this.devicesCallback
                  .onAvailableCastDevicesChanged(devices);
            }
          });
        }
        break;
      case ChromecastMediaPlayer.CAST_STARTED:
        String id = in.readUTF();
        // Reset first so that an id missing from the cached list leaves no device, which the
        // posted runnable reports as onCastStopped.
        this.currentDevice = null;
        for (ChromecastMediaPlayer.Device device : this.availableCastDevices) {
          if (id.equals(device.id)) {
            this.currentDevice = device;
          }
        }

        if (this.callback != null) {
          this.handler.post(new Runnable() {
            @Override
            public void run() {
              // Reads currentDevice when the runnable runs, not when it was posted, so a
              // CAST_STOPPED handled in between turns this into a stop report.
              if (ChromecastMediaPlayer.this.currentDevice != null) {
                ChromecastMediaPlayer.this.callback
                    .onCastStarted(ChromecastMediaPlayer.this.currentDevice);
              } else {
                ChromecastMediaPlayer.this.callback.onCastStopped();
              }
            }
          });
        }
        break;
      case ChromecastMediaPlayer.CAST_STOPPED:
        this.currentDevice = null;
        this.currentContent = null;
        if (this.callback != null) {
          this.handler.post(new Runnable() {
            @Override
            public void run() {
              ChromecastMediaPlayer.this.callback.onCastStopped();
            }
          });
        }
        break;
      case ChromecastMediaPlayer.PLAY_STATE_CHANGED:
        // Read order: playing, paused, finished, time, duration, matching the writes in
        // castDeviceListener.
        this.isPlaying = in.readBoolean();
        this.isPaused = in.readBoolean();
        boolean finished = in.readBoolean();
        this.time = in.readLong();
        this.duration = in.readLong();

        // Example: after playVideo sets isFinished to false, a status with finished true differs,
        // so the flag becomes true and onPlayCompleted is posted once. Later statuses with true
        // change nothing, and a change back to false updates the flag without any callback.
        if (finished != this.isFinished) {
          this.isFinished = finished;
          if (this.callback != null) {
            this.handler.post(new Runnable() {
              @Override
              public void run() {
                if (finished) {
                  ChromecastMediaPlayer.this.callback.onPlayCompleted();
                }
              }
            });
          }
        }
        break;
      case ChromecastMediaPlayer.PLAY_TIME_CHANGED:
        // Only the time changes here; the play flags wait for the next PLAY_STATE_CHANGED.
        this.time = in.readLong();
        break;
      case ChromecastMediaPlayer.VOLUME_CHANGED:
        this.volume = in.readInt();
        break;
      default:
        // The phone's instance gets the commands of the watch's instance.
        onCommandReceived(path, in);
        break;
    }
  }

  @Override
  @MethodMetadata(method = 3938199327104465071L)
  public void onChannelOpened(String nodeId, String path,
      Connection.ChannelInputStream in, Connection.ChannelOutputStream out) throws Exception {
  }


  //------------------------------------------------------------
  // Actions
  //------------------------------------------------------------

  @MethodMetadata(method = -241384123307204904L)
  public void startSearchingDevices(ChromecastMediaPlayer.DevicesCallback callback) {
    // The callback is stored before the request so that the phone's CAST_DEVICES_CHANGED reply can
    // reach it.
    this.devicesCallback = callback;
    Connection.send(this.context, ChromecastMediaPlayer.START_SEARCHING_DEVICES);

    // Re-sends the start path every 5000 ms for as long as devicesCallback is set, and the phone
    // answers each send with a fresh device list.
    this.handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (ChromecastMediaPlayer.this.devicesCallback != null) {
          ChromecastMediaPlayer.this
              .startSearchingDevices(ChromecastMediaPlayer.this.devicesCallback);
        }
      }
    }, 5000L);
  }

  @MethodMetadata(method = 7876263801269133285L)
  public void stopSearchingDevices() {
    // Cleared first, so a pending repeat finds null and does not restart the search.
    this.devicesCallback = null;
    Connection.send(this.context, ChromecastMediaPlayer.STOP_SEARCHING_DEVICES);
  }

  @MethodMetadata(method = -757101067139985891L)
  public void startEvents(ChromecastMediaPlayer.Callback callback) {
    // The phone answers START_EVENTS at once with the device list and the cast state, so the
    // callback must be in place before the send.
    this.callback = callback;
    Connection.send(this.context, ChromecastMediaPlayer.START_EVENTS);
  }

  @MethodMetadata(method = 96403695217628961L)
  public void stopEvents() {
    // Only asks the phone to stop status messages; callback stays set, so later CAST_STARTED and
    // CAST_STOPPED replies still reach it.
    Connection.send(this.context, ChromecastMediaPlayer.STOP_EVENTS);
  }


  @MethodMetadata(method = 3605179146852951080L)
  public void startCasting(ChromecastMediaPlayer.Device device) {
    // currentDevice is not set here but when the phone answers with CAST_STARTED; device must be
    // non-null because its id is read.
    this.currentContent = null;
    Connection.send(this.context, ChromecastMediaPlayer.START_CAST, device.id);
  }

  @MethodMetadata(method = 2656451651897746269L)
  public void stopCasting() {
    // The phone answers with CAST_STOPPED, which clears currentDevice and currentContent on the
    // watch.
    Connection.send(this.context, ChromecastMediaPlayer.STOP_CAST);
  }


  @MethodMetadata(method = -5462139012369284817L)
  public void playVideo(final String content, String contentType, String title) {
    // Resetting isFinished lets the next finished status count as a new completion in
    // onMessageReceived.
    this.currentContent = content;
    this.isPlaying = false;
    this.isPaused = false;
    this.isFinished = false;
    Connection.send(this.context, ChromecastMediaPlayer.PLAY_VIDEO, content, contentType, title);
  }

  @MethodMetadata(method = 2044256194103748765L)
  public void pauseVideo() {
    Connection.send(this.context, ChromecastMediaPlayer.PAUSE_VIDEO);
  }

  @MethodMetadata(method = -903839503171359024L)
  public void resumeVideo() {
    Connection.send(this.context, ChromecastMediaPlayer.RESUME_VIDEO);
  }

  @MethodMetadata(method = 2894044290251439493L)
  public void seekInVideo(final long time) {
    // Written as a long, which the SEEK_VIDEO case on the phone reads back with readLong.
    Connection.send(this.context, ChromecastMediaPlayer.SEEK_VIDEO, new Connection.MessageDataProvider() {
      @Override
      public void fillData(Connection.MessageOutputStream stream) throws IOException {
        stream.writeLong(time);
      }
    });
  }


  @MethodMetadata(method = -429417633221552983L)
  public void setVolume(final int volume) {
    // Stored before sending, so getVolume shows the requested value until a VOLUME_CHANGED
    // arrives.
    this.volume = volume;
    Connection.send(this.context, ChromecastMediaPlayer.SET_VOLUME, new Connection.MessageDataProvider() {
      @Override
      public void fillData(Connection.MessageOutputStream stream) throws IOException {
        stream.writeInt(volume);
      }
    });
  }


  //------------------------------------------------------------
  // Callback
  //------------------------------------------------------------

  @ClassMetadata(clazz = -3921856494433384143L, container = -3921856494433384143L, user = true)
  public interface DevicesCallback {

    /**
     * Called on the handler thread with each device list the phone sends, but only while a search
     * is running.
     */
    @MethodMetadata(method = -5472092226517654788L)
    void onAvailableCastDevicesChanged(List<ChromecastMediaPlayer.Device> devices);
  }

  @ClassMetadata(clazz = -187710976166377728L, container = -187710976166377728L, user = true)
  public interface Callback {

    /**
     * The device passed is the matching entry from availableCastDevices, the same object
     * getCastingDevice returns.
     */
    @MethodMetadata(method = -1363224669723717216L)
    void onCastStarted(ChromecastMediaPlayer.Device device);

    /**
     * Also called when a CAST_STARTED names an id that is not in the cached device list.
     */
    @MethodMetadata(method = 3245767775119934085L)
    void onCastStopped();

    /**
     * Called once each time the finished flag changes from false to true.
     */
    @MethodMetadata(method = 5364483459638744080L)
    void onPlayCompleted();
  }


  //------------------------------------------------------------
  // Device
  //------------------------------------------------------------

  @ClassMetadata(clazz = 5002093324542617901L, container = 5002093324542617901L, user = true)
  public static class Device {

    /**
     * Sent by startCasting and matched against CAST_STARTED's id.
     */
    @FieldMetadata(field = 1568681905351795860L)
    public String id;

    @FieldMetadata(field = -1764377130156942980L)
    public String name;

    @MethodMetadata(method = -548882950421879604L)
    public Device(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  //------------------------------------------------------------
  // Phone half: the watch's commands go to the cast devices, and their state goes back
  //------------------------------------------------------------

  private Class<?> activityClass;
  /**
   * Set by configure; START_CAST, STOP_CAST and stopSession call it.
   */
  private YoutubePlayerHandler youtubePlayerHandler;
  /**
   * The phone-side device of the running session, or null when nothing is casting; commands sent
   * while it is null are dropped by YoutubePlayerHandler.send.
   */
  private CastDevices.Device castDevice;
  /**
   * Set by START_EVENTS and cleared by STOP_EVENTS; it gates castDeviceListener only.
   */
  private boolean eventsStarted;

  /**
   * Passed to launchApplication for each session that START_CAST starts. While events are on, each
   * status change sends three messages, and the time goes out both inside PLAY_STATE_CHANGED and
   * alone in PLAY_TIME_CHANGED.
   */
  private final CastDevices.Listener castDeviceListener = new CastDevices.Listener() {
    @Override
    public void onStatusChanged(final CastDevices.Device device) {
      if (!eventsStarted) {
        return;
      }
      sendToWatch(PLAY_STATE_CHANGED, new Connection.MessageDataProvider() {
        @Override
        public void fillData(Connection.MessageOutputStream stream) throws IOException {
          stream.writeBoolean(device.isPlaying());
          stream.writeBoolean(device.isPaused());
          stream.writeBoolean(device.isFinished());
          stream.writeLong(device.getTime());
          stream.writeLong(device.getDuration());
        }
      });
      sendToWatch(PLAY_TIME_CHANGED, new Connection.MessageDataProvider() {
        @Override
        public void fillData(Connection.MessageOutputStream stream) throws IOException {
          stream.writeLong(device.getTime());
        }
      });
      sendToWatch(VOLUME_CHANGED, new Connection.MessageDataProvider() {
        @Override
        public void fillData(Connection.MessageOutputStream stream) throws IOException {
          stream.writeInt(device.getVolume());
        }
      });
    }
  };

  /** The phone's instance: the activity that the casting notification opens, and the receiver app. */
  public void configure(Class<?> activityClass, YoutubePlayerHandler youtubePlayerHandler) {
    // Both must be set before a START_CAST arrives, since that case calls
    // youtubePlayerHandler.start and passes activityClass to ChromecastService.start.
    this.activityClass = activityClass;
    this.youtubePlayerHandler = youtubePlayerHandler;
  }

  private void onCommandReceived(String path, Connection.MessageInputStream in) throws Exception {
    // A path that matches no case is ignored.
    switch (path) {
      case ChromecastMediaPlayer.START_SEARCHING_DEVICES:
        // Each repeat from the watch's startSearchingDevices gets a fresh list from CastDevices.
        sendDevices();
        break;
      case ChromecastMediaPlayer.START_CAST:
        // Ends any earlier session before the id is read, so a failed lookup also leaves nothing
        // casting.
        stopSession();
        castDevice = CastDevices.get(in.readUTF());
        if (castDevice == null) {
          // An id that CastDevices.get does not resolve is reported as a stop with no payload.
          sendToWatch(CAST_STOPPED, null);
          break;
        }
        // Launches the receiver app, starts ChromecastService with the device name and the
        // configured activity, then reports CAST_STARTED with the device id.
        youtubePlayerHandler.start(castDevice, castDeviceListener);
        ChromecastService.start(context, castDevice.name, activityClass);
        sendCastState();
        break;
      case ChromecastMediaPlayer.STOP_CAST:
        stopSession();
        sendToWatch(CAST_STOPPED, null);
        break;
      case ChromecastMediaPlayer.PLAY_VIDEO:
        // Chained put calls run left to right, so the three readUTF calls take content,
        // contentType and title in the order playVideo passes them.
        youtubePlayerHandler.send(castDevice, new JSONObject().put("command", "load").put("content", in.readUTF()).put("contentType", in.readUTF()).put("title", in.readUTF()));
        break;
      case ChromecastMediaPlayer.PAUSE_VIDEO:
        // Like every command below, this goes to castDevice, which is null without a session;
        // YoutubePlayerHandler.send then sends nothing.
        youtubePlayerHandler.send(castDevice, new JSONObject().put("command", "pause"));
        break;
      case ChromecastMediaPlayer.RESUME_VIDEO:
        youtubePlayerHandler.send(castDevice, new JSONObject().put("command", "resume"));
        break;
      case ChromecastMediaPlayer.SEEK_VIDEO:
        youtubePlayerHandler.send(castDevice, new JSONObject().put("command", "seek").put("time", in.readLong()));
        break;
      case ChromecastMediaPlayer.SET_VOLUME:
        youtubePlayerHandler.send(castDevice, new JSONObject().put("command", "volume").put("volume", in.readInt()));
        break;
      case ChromecastMediaPlayer.START_EVENTS:
        // Replies with the device list first and then the cast state, so a newly listening watch
        // can match the CAST_STARTED id against fresh devices.
        eventsStarted = true;
        sendDevices();
        sendCastState();
        break;
      case ChromecastMediaPlayer.STOP_EVENTS:
        // Stops only the status messages; the session keeps running.
        eventsStarted = false;
        break;
    }
  }

  /**
   * Does nothing without a session; otherwise it stops the receiver app, forgets the device and
   * stops ChromecastService.
   */
  private void stopSession() {
    if (castDevice != null) {
      youtubePlayerHandler.stop(castDevice);
      castDevice = null;
      ChromecastService.stop(context);
    }
  }

  private void sendDevices() {
    // Held in a final local so fillData can write the size and then an id and a name per device,
    // the layout the CAST_DEVICES_CHANGED case reads.
    final List<CastDevices.Device> devices = CastDevices.getDevices();
    sendToWatch(CAST_DEVICES_CHANGED, new Connection.MessageDataProvider() {
      @Override
      public void fillData(Connection.MessageOutputStream stream) throws IOException {
        stream.writeInt(devices.size());
        for (CastDevices.Device device : devices) {
          stream.writeUTF(device.id);
          stream.writeUTF(device.name);
        }
      }
    });
  }

  private void sendCastState() {
    if (castDevice == null) {
      sendToWatch(CAST_STOPPED, null);
    } else {
      // The id is read now, so the message names the device that was current when sendCastState
      // ran.
      final String id = castDevice.id;
      sendToWatch(CAST_STARTED, new Connection.MessageDataProvider() {
        @Override
        public void fillData(Connection.MessageOutputStream stream) throws IOException {
          stream.writeUTF(id);
        }
      });
    }
  }

  /**
   * Uses the phone-side Connection; a null provider sends the bare path, as for CAST_STOPPED,
   * which has no payload.
   */
  private void sendToWatch(String path, Connection.MessageDataProvider provider) {
    if (provider == null) {
      com.jalnetra.wearlibrary.phone.connection.Connection.send(this.context, path);
    } else {
      com.jalnetra.wearlibrary.phone.connection.Connection.send(this.context, path, provider);
    }
  }

  /**
   * The receiver app on the cast device: it is started with a session and gets the player's
   * commands as JSON messages on its namespace.
   */
  public static class YoutubePlayerHandler {
    /**
     * appId is only used to launch; namespace is used both to launch and to send commands.
     */
    private final String appId;
    private final String namespace;

    public YoutubePlayerHandler(Context context, String appId, String namespace) {
      this.appId = appId;
      this.namespace = namespace;
    }

    void start(CastDevices.Device device, CastDevices.Listener listener) {
      device.launchApplication(appId, namespace, listener);
    }

    void stop(CastDevices.Device device) {
      device.stopApplication();
    }

    /**
     * The command is sent as its toString text on the same namespace used at launch; a null
     * device, as when no session runs, sends nothing.
     */
    void send(CastDevices.Device device, JSONObject command) throws JSONException {
      if (device != null) {
        device.sendMessage(namespace, command.toString());
      }
    }
  }
}
