/*
 * Hosts the settings in one container. It starts with the header list, and when a header is tapped
 * it swaps in the screen that header names.
 */
package us.syvitro.marine.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.base.BasePreferenceFragment;

/**
 * Settings: lists the settings screens and opens the chosen one in its container.
 */
public final class SettingsActivity extends BaseSettingsActivity implements
        PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // On recreation the fragment manager restores the current fragment, so Headers is added
        // only on a fresh start, which keeps a second list from being stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new Headers()).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Each header names its screen's class; Back returns to the list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, pref.getFragment()))
                .addToBackStack(null).commit();
        // Returning true tells the preference framework that the switch was handled here.
        return true;
    }

    /**
     * The list of settings screens.
     */
    public static final class Headers extends BasePreferenceFragment {

        @Override
        protected int getXmlRes() {
            return R.xml.settings_headers;
        }

        @Override
        protected int getTitleRes() {
            return R.string.settings;
        }

        /**
         * The headers only link to other screens, so there is nothing to set up.
         */
        @Override
        protected void setupPreferences(PreferenceScreen screen) {
        }
    }
}
