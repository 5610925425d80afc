/*
 * Now playing settings screen that gates gesture and display options on the pro flag and keeps two
 * album art options mutually exclusive, depending on the chosen background style. The pairing is
 * applied once at setup from the stored style and again whenever the background list changes. Both
 * places use the same rule, so a change to one must be mirrored in the other.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.Settings;

public final class NowPlayingFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /**
     * Kept as fields so onPreferenceChange can flip their enabled state when the background
     * changes.
     */
    private CheckBoxPreference marginAlbumArtPref, albumArtBelowToolbarPref;
    private ListPreference backgroundPref;

    @Override
    protected final int getXmlRes() {
        return R.xml.now_playing_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.now_playing;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        Preference showExtraInfo = screen.findPreference("show_extra_info");
        Preference singleTap = screen.findPreference("single_tap");
        Preference doubleTap = screen.findPreference("double_tap");
        Preference bottomToTop = screen.findPreference("bottom_to_top");
        Preference topToBottom = screen.findPreference("top_to_bottom");
        Preference artistImage = screen.findPreference("use_artist_image_playing_view");
        marginAlbumArtPref = (CheckBoxPreference) screen.findPreference("margin_album_art");
        albumArtBelowToolbarPref = (CheckBoxPreference) screen.findPreference("album_art_below_toolbar");
        backgroundPref = (ListPreference) screen.findPreference("background");
        backgroundPref.setOnPreferenceChangeListener(this);
        // For non-pro users the six entries are disabled through the base helper and each then
        // gets the buy-pro summary; for pro users they are enabled with their XML summaries kept.
        if (!Settings.getInstance(getActivity()).isPro()) {
            disablePreferences(singleTap, doubleTap, bottomToTop, topToBottom, artistImage,
                    showExtraInfo);
            Preference[] prefs = {
                    singleTap, doubleTap, bottomToTop, topToBottom, artistImage,
                    showExtraInfo
            };
            for (Preference pref : prefs) {
                pref.setSummary(R.string.buy_pro_version_for_feature);
            }
        } else {
            enablePreferences(singleTap, doubleTap, bottomToTop, topToBottom, artistImage,
                    showExtraInfo);
        }
        // Style 1 enables the margin option and disables the below-toolbar option; any other style
        // does the reverse.
        if (Settings.getInstance(getActivity()).getBackgroundStyle("pluto") == 1) {
            marginAlbumArtPref.setEnabled(true);
            albumArtBelowToolbarPref.setEnabled(false);
        } else {
            marginAlbumArtPref.setEnabled(false);
            albumArtBelowToolbarPref.setEnabled(true);
        }
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == backgroundPref) {
            if (newValue instanceof String) {
                // The new list value arrives as a string, and unparsable text falls back to 0; for
                // example "1" enables the margin option while "abc" enables the below-toolbar
                // option.
                int background = DeviceUtils.parseOrDefault((String) newValue, 0);
                if (background == 1) {
                    marginAlbumArtPref.setEnabled(true);
                    albumArtBelowToolbarPref.setEnabled(false);
                } else {
                    marginAlbumArtPref.setEnabled(false);
                    albumArtBelowToolbarPref.setEnabled(true);
                }
            }
            // Returning true lets the list save the new value; false would block the change, but
            // only backgroundPref has this listener.
            return true;
        }
        return false;
    }
}
