package us.syvitro.base;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;

/**
 * Preference screen that loads its XML and lets the subclass wire up its preferences.
 */
public abstract class PlainPreferenceFragment extends PreferenceFragmentCompat {

    protected abstract int getXmlRes();

    protected abstract void setupPreferences(PreferenceScreen screen);

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen must be loaded first: subclasses look their preferences up in it.
        addPreferencesFromResource(getXmlRes());
        setupPreferences(getPreferenceScreen());
    }
}
