package com.dravenex.virtualboard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. It writes the default SharedPreferences that MainActivity listens to, so each
 * change is applied there at once.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
