/*
 * Audio settings screen that opens the audio focus screen as a nested fragment and gates the
 * cross-fade and random play options on the pro flag from Settings.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.Settings;

public final class AudioSettingsFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    private Preference audioFocusPref;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Replaces the activity's container with the audio focus screen and adds the swap to the
        // back stack, so Back returns to this screen.
        if (preference == audioFocusPref) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new AudioFocusFragment())
                    .addToBackStack(null).commit();
        }
        // Returns false even after navigating, so default click handling still runs.
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.audio_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.audio;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        audioFocusPref = screen.findPreference("audio_focus");
        audioFocusPref.setOnPreferenceClickListener(this);

        Preference crossFade = screen.findPreference("cross_fade");
        Preference crossFadeSongs = screen.findPreference("cross_fade_songs");
        Preference crossFadeDuration = screen.findPreference("cross_fade_duration");
        Preference playRandom = screen.findPreference("play_random");
        // Without pro, all four entries are disabled and their summaries are replaced with the
        // buy-pro message. With pro they are only enabled, and their summaries stay as the XML set
        // them.
        if (!Settings.getInstance(getActivity()).isPro()) {
            crossFade.setEnabled(false);
            crossFadeDuration.setEnabled(false);
            playRandom.setEnabled(false);
            crossFadeSongs.setEnabled(false);
            crossFadeSongs.setSummary(R.string.buy_pro_version_for_feature);
            crossFade.setSummary(R.string.buy_pro_version_for_feature);
            crossFadeDuration.setSummary(R.string.buy_pro_version_for_feature);
            playRandom.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            crossFadeSongs.setEnabled(true);
            crossFade.setEnabled(true);
            crossFadeDuration.setEnabled(true);
            playRandom.setEnabled(true);
        }
    }

}
