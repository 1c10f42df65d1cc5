package com.cyrabex.meterstofeet;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.havu.meterstofeetconverter.R;

/**
 * Settings screen; the tests expect the decimal-places and rounding preferences to be found here.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picks are stored in the default preferences, which MainActivity reads and listens to.
        addPreferencesFromResource(R.xml.preferences);
    }
}
