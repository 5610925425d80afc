/*
 * Settings screen for notification, lock screen and widget options, all seven of which are locked
 * behind the pro flag.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.Settings;

public final class RemoteSettingsFragment extends BasePreferenceFragment {

    @Override
    protected final int getXmlRes() {
        return R.xml.remote_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.remote;
    }

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        // Every key must be present in the XML; a missing one yields null, and the later calls
        // then throw.
        Preference totalSongs = screen.findPreference("show_total_tracks");
        Preference lockScreen = screen.findPreference("use_artist_image_lock_screen");
        Preference invertNotification = screen.findPreference("invert_notification");
        Preference previousTrackButton = screen.findPreference("previous_track_button");
        Preference useArtistImageWidget = screen.findPreference("use_artist_image_widget");
        Preference blurLockScreen = screen.findPreference("blur_album_art_lock_screen");
        Preference blurWidget = screen.findPreference("blur_album_art_widget");
        // Non-pro users get each summary replaced with the buy-pro message before all seven are
        // disabled. Pro users only get them enabled; the argument order differs, but the same
        // seven entries are passed.
        if (!Settings.getInstance(getActivity()).isPro()) {
            totalSongs.setSummary(R.string.buy_pro_version_for_feature);
            lockScreen.setSummary(R.string.buy_pro_version_for_feature);
            invertNotification.setSummary(R.string.buy_pro_version_for_feature);
            previousTrackButton.setSummary(R.string.buy_pro_version_for_feature);
            useArtistImageWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurWidget.setSummary(R.string.buy_pro_version_for_feature);
            blurLockScreen.setSummary(R.string.buy_pro_version_for_feature);
            disablePreferences(totalSongs, lockScreen, invertNotification, previousTrackButton,
                    useArtistImageWidget, blurLockScreen, blurWidget);
        } else enablePreferences(totalSongs, lockScreen, invertNotification, previousTrackButton,
                blurLockScreen, blurWidget, useArtistImageWidget);
    }
}
