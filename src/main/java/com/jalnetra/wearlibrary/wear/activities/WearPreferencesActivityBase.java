/*
 * onCreate points the preference manager at the subclass's file, builds an empty screen and fills
 * it from getPreferences; refreshList can rebuild it later, and every change also reaches
 * onPreferenceChanged.
 */
package com.jalnetra.wearlibrary.wear.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import java.util.List;

/**
 * A preferences screen of the subclass's preferences, stored in its preferences file.
 */
public abstract class WearPreferencesActivityBase extends PreferenceActivity {
    protected abstract List<Preference> getPreferences();

    protected abstract String getPreferencesFile();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the preferences are added, or they read and save in the default file
        // rather than getPreferencesFile.
        getPreferenceManager().setSharedPreferencesName(getPreferencesFile());
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        refreshList();
    }

    protected SharedPreferences getPrefs() {
        return getSharedPreferences(getPreferencesFile(), Context.MODE_PRIVATE);
    }

    /** Called with each change that the user makes. */
    protected void onPreferenceChanged(String key, Object newValue) {
    }

    /** Shows the current list of preferences again. */
    protected void refreshList() {
        PreferenceScreen screen = getPreferenceScreen();
        // Emptied first so calling refreshList again doesn't add entries twice.
        screen.removeAll();
        for (Preference preference : getPreferences()) {
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference changed, Object newValue) {
                    onPreferenceChanged(changed.getKey(), newValue);
                    // Returning true lets the preference save the new value; onPreferenceChanged
                    // hears it before the value is saved.
                    return true;
                }
            });
            screen.addPreference(preference);
        }
    }
}
