/*
 * General settings screen whose shake and flip threshold entries show their stored values as
 * summaries and open threshold dialogs supplied by the host activity.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.Settings;

public final class GeneralSettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private Preference shakeThresholdPref, flipThresholdPref;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Each branch passes its own preference to the host's dialog and returns true to mark the
        // click handled; the cast requires a BaseSettingsActivity host.
        if (preference == shakeThresholdPref) {
            ((BaseSettingsActivity) getActivity()).showShakeThresholdDialog(shakeThresholdPref);
            return true;
        } else if (preference == flipThresholdPref) {
            ((BaseSettingsActivity) getActivity()).showFlipThresholdDialog(flipThresholdPref);
            return true;
        }
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.general_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.general;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        // Both entries are found through getPreferenceScreen rather than the passed screen.
        shakeThresholdPref = getPreferenceScreen().findPreference("shake_threshold");
        shakeThresholdPref.setOnPreferenceClickListener(this);
        flipThresholdPref = getPreferenceScreen().findPreference("flip_threshold");
        flipThresholdPref.setOnPreferenceClickListener(this);
        // Summaries are the stored thresholds turned into text by string concatenation.
        flipThresholdPref.setSummary(Settings.getInstance(getActivity()).getFlipThreshold() + "");
        shakeThresholdPref.setSummary(Settings.getInstance(getActivity()).getShakeThreshold() + "");
    }
}
