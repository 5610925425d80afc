/*
 * Headset and Bluetooth settings screen. It shows the saved connect volume as a summary, hands
 * volume editing to a dialog on the host activity, starts or stops the headphone service as its
 * checkbox changes, and gates the button press options on the pro flag.
 */
package us.syvitro.marine.settings;

import android.content.Intent;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.activities.BaseSettingsActivity;
import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.marine.service.HeadphoneService;
import us.syvitro.prefs.Settings;

public final class BluetoothHeadsetFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private Preference volumeConnectPref;
    private CheckBoxPreference startOnConnectPref;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The volume dialog belongs to the host, so this fragment must sit inside a
        // BaseSettingsActivity or the cast fails; returning true marks the click as handled.
        if (preference == volumeConnectPref) {
            ((BaseSettingsActivity) getActivity()).showVolumeConnectDialog(volumeConnectPref);
            return true;
        } else if (preference == startOnConnectPref) {
            // The checkbox has already toggled by the time this listener runs, so checked starts
            // the service and unchecked stops it.
            if (startOnConnectPref.isChecked()) {
                getActivity().startService(new Intent(getActivity(), HeadphoneService.class));
            } else {
                getActivity().stopService(new Intent(getActivity(), HeadphoneService.class));
            }
        }
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.bluetooth_headset_setting;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.headset_bluetooth;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        // Looks up the preference through getPreferenceScreen rather than the passed screen; the
        // summary is the stored volume turned into text by string concatenation.
        volumeConnectPref = getPreferenceScreen().findPreference("headset_connect_volume");
        volumeConnectPref.setOnPreferenceClickListener(this);
        volumeConnectPref.setSummary(Settings.getInstance(getActivity()).getHeadsetConnectVolume() + "");
        startOnConnectPref = (CheckBoxPreference) screen.findPreference("start_on_connect");
        startOnConnectPref.setOnPreferenceClickListener(this);
        Preference singlePress = screen.findPreference("single_press");
        Preference doublePress = screen.findPreference("double_press");
        Preference triplePress = screen.findPreference("triple_press");
        // Non-pro users get all three press actions disabled with the buy-pro summary; pro users
        // get them enabled with the XML summaries unchanged.
        if (!Settings.getInstance(getActivity()).isPro()) {
            singlePress.setEnabled(false);
            doublePress.setEnabled(false);
            triplePress.setEnabled(false);
            singlePress.setSummary(R.string.buy_pro_version_for_feature);
            triplePress.setSummary(R.string.buy_pro_version_for_feature);
            doublePress.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            singlePress.setEnabled(true);
            doublePress.setEnabled(true);
            triplePress.setEnabled(true);
        }
    }

}
