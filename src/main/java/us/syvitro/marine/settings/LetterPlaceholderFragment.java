/*
 * Plain preference screen with a single letter placeholder option, which is enabled only when
 * DeviceUtils reports at least Jelly Bean MR1.
 */
package us.syvitro.marine.settings;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.PlainPreferenceFragment;
import us.syvitro.prefs.DeviceUtils;

public final class LetterPlaceholderFragment extends PlainPreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.letter_placeholder_settings;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        Preference letterPlaceHolder = screen.findPreference("letter_placeholder");
        // On older devices the option is disabled, and its summary states the version requirement.
        if (!DeviceUtils.hasJellyBeanMr1()) {
            letterPlaceHolder.setEnabled(false);
            letterPlaceHolder.setSummary(R.string.requires_jellybean_MR1);
        } else letterPlaceHolder.setEnabled(true);
    }
}
