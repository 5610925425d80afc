/*
 * Metadata settings screen. It clears cached album images, artist images or all cached images as a
 * background task and reports how many were deleted, launches two external apps by package name,
 * and gates the top rated option on the pro flag. Click handling switches on the preference key
 * string rather than comparing stored fields.
 */
package us.syvitro.marine.settings;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.base.BasePreferenceFragment;
import us.syvitro.prefs.AppLauncher;
import us.syvitro.prefs.ImageCacheManager;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ToastUtils;
import us.syvitro.tasks.BackgroundTask;

public final class MetaDataFragment extends BasePreferenceFragment implements
        Preference.OnPreferenceClickListener {

    @Override
    protected final void setupPreferences(PreferenceScreen screen) {
        // Each key must exist in the XML because its result is used at once; this listener is set
        // on all five action entries.
        Preference deleteAlbum = screen.findPreference("delete_album_images");
        deleteAlbum.setOnPreferenceClickListener(this);
        Preference deleteArtist = screen.findPreference("delete_artist_images"
        );
        deleteArtist.setOnPreferenceClickListener(this);
        Preference deleteAll = screen.findPreference("delete_all_images");
        deleteAll.setOnPreferenceClickListener(this);
        Preference scrobbleDroid = screen.findPreference("get_scrobble_droid");
        scrobbleDroid.setOnPreferenceClickListener(this);
        Preference simpleLastFM = screen.findPreference("get_simple_last_fm");
        simpleLastFM.setOnPreferenceClickListener(this);
        Preference showTopRated = screen.findPreference("show_top_rated");
        // Non-pro users see top rated disabled with the buy-pro summary.
        if (!Settings.getInstance(getActivity()).isPro()) {
            showTopRated.setEnabled(false);
            showTopRated.setSummary(R.string.buy_pro_version_for_feature);
        } else {
            showTopRated.setEnabled(true);
        }
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Any key not listed falls through and just returns false; a null key would throw in a
        // String switch.
        switch (preference.getKey()) {
            case "delete_album_images":
                // The deletion runs in doInBackground, and its result is handed to onPostExecute,
                // which shows the count.
                new BackgroundTask() {
                    @Override
                    protected final void onPostExecute(Object result) {
                        // The result is cast to Integer, and a null count shows as 0 in the
                        // message.
                        Integer count = (Integer) result;
                        super.onPostExecute(count);
                        // Skips the toast if the fragment was detached while the task ran, since
                        // getActivity would then return null.
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                            count != null ? count : 0), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    protected final Object doInBackground() {
                        // The returned count becomes the result passed to onPostExecute.
                        return ImageCacheManager.getInstance().deleteAlbumImages(getActivity());
                    }
                }.executeOnExecutor(BackgroundTask.executor, new Void[0]);
                break;
            case "delete_artist_images":
                // Same flow as album deletion, but it calls deleteArtistImages.
                new BackgroundTask() {
                    @Override
                    protected final void onPostExecute(Object result) {
                        Integer count = (Integer) result;
                        super.onPostExecute(count);
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                            count != null ? count : 0), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    protected final Object doInBackground() {
                        return ImageCacheManager.getInstance().deleteArtistImages(getActivity());
                    }
                }.executeOnExecutor(BackgroundTask.executor, new Void[0]);
                break;
            case "delete_all_images":
                // Same flow again, but it calls deleteAllImages.
                new BackgroundTask() {
                    @Override
                    protected final void onPostExecute(Object result) {
                        Integer count = (Integer) result;
                        super.onPostExecute(count);
                        if (getActivity() != null) {
                            ToastUtils.show(getActivity(),
                                    getActivity().getString(R.string.deleted_images_count,
                                            count != null ? count : 0), Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    protected final Object doInBackground() {
                        return ImageCacheManager.getInstance().deleteAllImages(getActivity());
                    }
                }.executeOnExecutor(BackgroundTask.executor, new Void[0]);
                break;
            case "get_simple_last_fm":
                // Hands off to AppLauncher with a fixed package name; what happens when that app
                // is missing depends on AppLauncher.
                AppLauncher.launchApp(getActivity(), "com.adam.aslfms");
                break;
            case "get_scrobble_droid":
                AppLauncher.launchApp(getActivity(), "net.jjc1138.android.scrobbler");
                break;
        }
        // Returns false after every case, so default click handling still runs.
        return false;
    }

    @Override
    protected final int getXmlRes() {
        return R.xml.meta_data_settings;
    }

    @Override
    protected final int getTitleRes() {
        return R.string.meta_data;
    }
}
