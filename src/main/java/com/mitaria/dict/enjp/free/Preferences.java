/*
 * Settings screen built from R.xml.settings. From Honeycomb on it places a SettingsFragment in the
 * content view; on older versions it adds the same preferences to the activity itself.
 */
package com.mitaria.dict.enjp.free;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The NewApi lint check is suppressed because the fragment calls run only after the version check
 * below.
 */
@SuppressLint("NewApi")
public class Preferences extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // use PreferenceFragment if supported
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();

        } else {
            // otherwise use addPreferencesFromResource
            addPreferencesFromResource(R.xml.settings);
        }

    }

    /**
     * Static, so the framework can recreate the fragment without an enclosing activity instance.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
