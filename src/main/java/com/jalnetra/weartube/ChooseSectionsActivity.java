/*
 * Shows a checkbox settings screen on which the user turns sections on or off. On create it asks
 * the YoutubeApi singleton for the sections. When they arrive, one checkbox per section is built
 * into the shared sectionPreferences list, its current state is committed to the preference store,
 * and the list is redrawn. The base activity reads that list through getPreferences. A toggle
 * comes back through onPreferenceChanged, which commits the new value and asks YoutubeApi to
 * reload sections and videos. Each method reports its entry and any thrown error to the probe
 * runtime when its toggle is set, then rethrows.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.jalnetra.wearlibrary.wear.activities.WearPreferencesActivityBase;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

@ClassMetadata(clazz = -1842726826614521561L, container = -1842726826614521561L, user = true)
public class ChooseSectionsActivity extends WearPreferencesActivityBase
{
    /**
     * When true, each method of this class reports its entry and arguments to the probe runtime;
     * as a static boolean it starts false.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    /**
     * When true, a caught Throwable is reported before being rethrown unchanged, so callers still
     * see the failure.
     */
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;
    /**
     * Checkbox list handed out by getPreferences; it is created lazily there and refilled in place
     * by the sections callback rather than replaced, so the reference returned earlier sees the
     * new checkboxes.
     */
    @FieldMetadata(field = 5714286544438373699L)
    private List<Preference> sectionPreferences;
    
    static {
        RT.onClassInit(ChooseSectionsActivity.class);
    }
    
    @MethodMetadata(method = -1846169270755531605L)
    public ChooseSectionsActivity() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2571529875740321316L, null);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2571529875740321316L, null);
            }
            throw e;
        }
    }
    
    /**
     * Static entry point: opens this screen from any Context through startActivityTracked.
     */
    @MethodMetadata(method = -2498763391614727259L)
    public static void show(final Context context) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(7085959984091365544L, null, context);
            }
            startActivityTracked(context, new Intent(context, ChooseSectionsActivity.class));
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 7085959984091365544L, null, context);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = -252890537244286640L)
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Hands this activity and fixed project settings to the probe runtime first, ahead of
            // the entry report and the base setup.
            RT.onContext(this, 1596445339385L, "youtubeWearAw10Release", "45e26aea", true, "https://probes.probelytics.com/project/PROJECT_ID/audience/dev/current.probes", "https://probes.probelytics.com/project/PROJECT_ID/audience/public/current.probes", "https://ingest.probelytics.com/api/report/v1alpha1/data/project/PROJECT_ID");
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(574205109643073045L, this, savedInstanceState);
            }
            super.onCreate(savedInstanceState);
            // Sections come back through the callback below; its getContext ties the request to
            // this activity.
            YoutubeApi.getInstance().querySections(new PhoneData.PhoneDataCallback<YoutubeApiBase.SectionsData>() {
                @OnEnterToggle
                private static boolean $ON_ENTER_TOGGLE;
                @OnThrowToggle
                private static boolean $ON_THROW_TOGGLE;

                static {
                    RT.onClassInit(MethodHandles.lookup().lookupClass());
                }

                @Override
                @MethodMetadata(method = 3882119859042097081L)
                public Context getContext() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-5602706712521842924L, this);
                        }
                        return ChooseSectionsActivity.this;
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -5602706712521842924L, this);
                        }
                        throw e;
                    }
                }
                
                @Override
                @MethodMetadata(method = 463388389106121420L)
                public void onDataReceived(final YoutubeApiBase.SectionsData data) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(1357160852794086035L, this, data);
                        }
                        // A null reply or a null section list leaves the current checkboxes
                        // untouched and skips the redraw.
                        if (data == null || data.sections == null) {
                            return;
                        }
                        // Clearing first means a repeated reply rebuilds the checkboxes instead of
                        // appending duplicates; the list must already exist, as created by
                        // getPreferences.
                        ChooseSectionsActivity.this.sectionPreferences.clear();
                        CheckBoxPreference cb;
                        for (final YoutubeApiBase.YTSection section : data.sections) {
                            cb = new CheckBoxPreference(ChooseSectionsActivity.this);
                            // Both branches key the checkbox by section id and differ only in
                            // title: an empty section title, e.g. "", falls back to the name
                            // YoutubeApi.getTitle gives for that section.
                            if (section.title.length() != 0) {
                                cb.setKey(section.id);
                                cb.setTitle(section.title);
                            }
                            else {
                                cb.setKey(section.id);
                                cb.setTitle(YoutubeApi.getInstance().getTitle(section));
                            }
                            // The checked state comes from YoutubeApi, not from the stored
                            // preference.
                            cb.setChecked(YoutubeApi.getInstance().isSectionEnabled(section));
                            cb.setIcon(R.drawable.action_play);
                            // A synchronous commit writes that state straight into the store, so
                            // the stored value matches the checkbox before the user touches it.
                            ChooseSectionsActivity.this.getPrefs().edit().putBoolean(cb.getKey(), cb.isChecked()).commit();
                            ChooseSectionsActivity.this.sectionPreferences.add(cb);
                        }
                        // Redraws once after the loop, not once per section.
                        ChooseSectionsActivity.this.refreshList();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 1357160852794086035L, this, data);
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 574205109643073045L, this, savedInstanceState);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = 217261482321133463L)
    protected List<Preference> getPreferences() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1484566593550866464L, this);
            }
            // The first call makes an empty list, and every later call returns that same instance.
            if (this.sectionPreferences == null) {
                this.sectionPreferences = new ArrayList<Preference>();
            }
            return this.sectionPreferences;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1484566593550866464L, this);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = -3062899264498693477L)
    protected String getPreferencesFile() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6337973801296151112L, this);
            }
            // Names the preference file for this screen; the values written through getPrefs here
            // map section ids to booleans.
            return "Sections";
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6337973801296151112L, this);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = -1333642922792881440L)
    protected void onPreferenceChanged(final String key, final Object newValue) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(263361967498733229L, this, key, newValue);
            }
            // Assumes a Boolean value: any other type fails the cast and a null fails unboxing,
            // and either failure is thrown before anything is stored. The value is committed
            // before the base handler and the reload run.
            this.getPrefs().edit().putBoolean(key, (Boolean)newValue).commit();
            super.onPreferenceChanged(key, newValue);
            // Reloads after every toggle so that sections and videos follow the new choice.
            YoutubeApi.getInstance().reloadSectionsAndVideos();
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 263361967498733229L, this, key, newValue);
            }
            throw e;
        }
    }
    
    // Starts the activity and reports the start to the probe runtime.
    private static void startActivityTracked(final Object here, final Intent intent) {
        ((Context)here).startActivity(intent);
        // Reports only after startActivity returns; if the start throws, nothing is reported.
        RT.on_startActivity(here, intent);
    }
}
