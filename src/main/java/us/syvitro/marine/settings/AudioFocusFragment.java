/*
 * Shows the audio focus settings screen directly from its XML resource with its title;
 * setupPreferences is empty because no entry needs extra wiring.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;

public final class AudioFocusFragment extends BasePreferenceFragment {

    @Override
    protected final int getXmlRes() {
        return R.xml.audio_focus_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.audio_focus;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {

    }
}
