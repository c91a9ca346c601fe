/*
 * Lists the cast devices found by the ChromecastMediaPlayer connection and starts casting to the
 * one the user taps. onCreate builds a list layout with an empty-state progress display. It
 * attaches an adapter that shows each device's name with a cast icon, then a click listener. Only
 * after that does it start the device search, whose callback replaces the list items on each
 * change. A tap starts casting and closes the screen, and onDestroy stops the search. Each method
 * reports its entry and any thrown error to the probe runtime when its toggle is set, then
 * rethrows.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalnetra.wearlibrary.wear.activities.WearActivityBase;
import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.util.WearListViewAdpater;
import com.jalnetra.wearlibrary.wear.views.ListActivityLayout;
import com.jalnetra.wearlibrary.wear.views.WearListView;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.lang.invoke.MethodHandles;
import java.util.List;

@ClassMetadata(clazz = 969002039830542068L, container = 969002039830542068L, user = true)
public class ChromecastDeviceChooserActivity extends WearActivityBase
{
    /**
     * When true, each method of this class reports its entry and arguments to the probe runtime;
     * it starts false, and each anonymous callback below keeps its own pair of toggles.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * When true, a caught Throwable is reported before being rethrown unchanged.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    static {
        RT.onClassInit(ChromecastDeviceChooserActivity.class);
    }
    
    /**
     * Does nothing beyond the optional entry report; all setup happens in onCreate.
     */
    @MethodMetadata(method = 378719976693489035L)
    public ChromecastDeviceChooserActivity() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2022173283685590985L, null);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2022173283685590985L, null);
            }
            throw e;
        }
    }
    
    /**
     * Static entry point: opens the chooser from any Context through startActivityTracked.
     */
    @MethodMetadata(method = 1787103203155269573L)
    public static void show(final Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-479827783665454836L, null, context);
            }
            startActivityTracked(context, new Intent(context, ChromecastDeviceChooserActivity.class));
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -479827783665454836L, null, context);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = 875338162660766696L)
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Hands this activity and fixed project settings to the probe runtime before the entry
            // report and the base setup.
            RT.onContext(this, 1596445339385L, "youtubeWearAw10Release", "45e26aea", true, "https://probes.probelytics.com/project/PROJECT_ID/audience/dev/current.probes", "https://probes.probelytics.com/project/PROJECT_ID/audience/public/current.probes", "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID");
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(396667510214299511L, this, savedInstanceState);
            }
            super.onCreate(savedInstanceState);
            final ListActivityLayout layout = new ListActivityLayout(this);
            this.setContentView(layout);
            // Asks the base activity to keep the screen on while the chooser is showing.
            this.setKeepScreenOn(true);
            // A single player lookup serves both the click listener, which captures it, and the
            // device search below; onDestroy does its own lookup.
            final ChromecastMediaPlayer player = Connection.get(this, ChromecastMediaPlayer.class);
            layout.setHeaderIcon(R.drawable.header_cast);
            // Turns on the layout's empty-state progress display before any devices are known.
            layout.setEmptyProgressVisible(true);
            // Adapter typed to Device: the row text and bullet icon are derived from each item.
            layout.setListAdapter(new WearListViewAdpater<ChromecastMediaPlayer.Device>() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @MethodMetadata(method = -372530158797146928L)
                public String getText(final ChromecastMediaPlayer.Device item) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-342584527826437479L, this, item);
                        }
                        // The row text is the device's name field.
                        return item.name;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -342584527826437479L, this, item);
                        }
                        throw e;
                    }
                }
                
                @Override
                @MethodMetadata(method = 3224509309176305724L)
                public int getBulletIcon(final ChromecastMediaPlayer.Device item) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(1104554176433977423L, this, item);
                        }
                        // Every row gets the same cast icon, whatever the device.
                        return R.drawable.action_cast;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 1104554176433977423L, this, item);
                        }
                        throw e;
                    }
                }
            });
            // The listener uses the player captured above; only a plain item click does anything
            // beyond the entry report.
            layout.setOnItemClickListener(new WearListView.OnItemClickListener<ChromecastMediaPlayer.Device>() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @MethodMetadata(method = -1709378151671244984L)
                public void onItemClick(final ChromecastMediaPlayer.Device item) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(3752947575977890580L, this, item);
                        }
                        // Casting is requested while the activity is still alive, and the screen
                        // then closes without waiting for a result.
                        player.startCasting(item);
                        ChromecastDeviceChooserActivity.this.finish();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 3752947575977890580L, this, item);
                        }
                        throw e;
                    }
                }
                
                // A long click does nothing beyond the optional entry report, and the same holds
                // for both top empty-region handlers below.
                @Override
                @MethodMetadata(method = -4440473660910496496L)
                public void onItemLongClick(final ChromecastMediaPlayer.Device item) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-1879876044301865220L, this, item);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -1879876044301865220L, this, item);
                        }
                        throw e;
                    }
                }
                
                @Override
                @MethodMetadata(method = -7376482220310627948L)
                public void onTopEmptyRegionClick() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(190936455640277332L, this);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 190936455640277332L, this);
                        }
                        throw e;
                    }
                }
                
                @Override
                @MethodMetadata(method = -758666546827324356L)
                public void onTopEmptyRegionLongClick() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(957235147740935196L, this);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 957235147740935196L, this);
                        }
                        throw e;
                    }
                }
            });
            // The search starts only after the adapter and click listener are set, so the first
            // device report lands in a list that is already wired up.
            player.startSearchingDevices(new ChromecastMediaPlayer.DevicesCallback() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @MethodMetadata(method = -4282684522737139620L)
                public void onAvailableCastDevicesChanged(final List<ChromecastMediaPlayer.Device> devices) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(5064836634139005295L, this, devices);
                        }
                        // Passes the reported list straight to the layout, which shows it in place
                        // of the previous items.
                        layout.setListItems(devices);
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 5064836634139005295L, this, devices);
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 396667510214299511L, this, savedInstanceState);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = 1604709079946581200L)
    protected void onDestroy() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2219381617640345511L, this);
            }
            // Stops the search before the base teardown, looking the player up again through
            // Connection rather than keeping the one from onCreate.
            Connection.get(this, ChromecastMediaPlayer.class).stopSearchingDevices();
            super.onDestroy();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2219381617640345511L, this);
            }
            throw e;
        }
    }
    
    // Starts the activity and reports the start to the probe runtime.
    private static void startActivityTracked(final Object here, final Intent intent) {
        ((Context)here).startActivity(intent);
        // Reports only after startActivity returns; a failing start throws before the report.
        RT.on_startActivity(here, intent);
    }
}
