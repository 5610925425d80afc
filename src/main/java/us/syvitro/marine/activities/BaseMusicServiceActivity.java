/*
 * Serves as the common base for screens that use the music service: it binds at most once through
 * a token, releases the binding in onDestroy and exposes the service proxy to the song actions.
 * Theme helpers read colours and two tint settings from the shared ThemeManager and Settings
 * singletons. setupSystemBars must run before tintStatusBar has any effect, because the tint
 * manager stays null until then. The song actions build dialogs or intents and hand playback to
 * EffectsUtils. handleSongSwipe offers most of these actions from one list dialog.
 */
package us.syvitro.marine.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.syvitro.model.Song;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.prefs.ToastUtils;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.marine.utils.MusicServiceUtils;
import us.syvitro.marine.utils.PlaylistUtils;

/**
 * Base of the player screens: binds the music service, sets up theme and system bars, and holds the
 * song actions that every list screen offers.
 */
public abstract class BaseMusicServiceActivity extends AppCompatActivity {

    /**
     * This class only reads the proxy, through getService, and clears it in onDestroy; it is
     * passed on as it stands to EffectsUtils.
     */
    protected IMusicService service;
    /**
     * Non-null while a binding is held; bindToService checks it, so repeated calls bind only once.
     */
    protected MusicServiceUtils.ServiceToken serviceToken;
    protected SystemBarTintManager tintManager;
    protected boolean recreatePending;

    public IMusicService getService() {
        return service;
    }

    protected void bindToService() {
        if (serviceToken == null) {
            // The cast needs the concrete screen to implement ServiceConnection, since this class
            // does not. The launching intent is handed on to the binding helper.
            serviceToken = MusicServiceUtils.bindToService(this, (ServiceConnection) this, getIntent());
        }
    }

    /**
     * Public form of bindToService, so code outside the subclass chain can ask for the binding;
     * the token check makes repeat calls do nothing.
     */
    public void ensureServiceBound() {
        bindToService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // requestRecreate only raises the flag; the screen is rebuilt once it is in front again.
        if (recreatePending) {
            recreatePending = false;
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling both fields after unbinding lets a later bindToService on the same object bind
        // afresh instead of seeing the old token.
        if (serviceToken != null) {
            MusicServiceUtils.unbindFromService(this, serviceToken);
            serviceToken = null;
            service = null;
        }
        super.onDestroy();
    }

    public final boolean isLightTheme() {
        // Reads the singleton on each call, so the answer follows the current theme rather than a
        // value cached at creation.
        return !ThemeManager.getInstance().isDark;
    }

    public final boolean isDarkTheme() {
        return !isLightTheme();
    }

    protected void setupTheme() {
        // The player panel's status spacer expects a translucent status bar from KitKat on.
        if (DeviceUtils.hasKitKat()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setupSystemBars() {
        tintManager = new SystemBarTintManager(this);
        // The status-bar tint follows the "tinted_status_bar" setting, on unless the user turned
        // it off, and starts with the theme's primary colour.
        tintManager.setStatusBarTintEnabled(Settings.getInstance(this).getBoolean("tinted_status_bar", true));
        tintManager.setStatusBarTintColor(ThemeManager.getInstance().getPrimaryColor());
        tintNavigationBar();
    }

    protected void applyBaseTheme() {
        setupTheme();
    }

    protected void applyTheme(final ThemeManager theme) {
        setThemeColor(theme.getPrimaryColor());
        tintStatusBar(theme.getPrimaryColor());
    }

    protected void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void setNavigationBarColor(final int color) {
        if (DeviceUtils.hasLollipop()) {
            getWindow().setNavigationBarColor(color);
        }
    }

    public void tintNavigationBar() {
        // With "tinted_navigation_bar" on (it is off by default) the bar takes the primary colour;
        // otherwise it is opaque black 0xFF000000. Before Lollipop setNavigationBarColor ignores
        // both.
        setNavigationBarColor(Settings.getInstance(this).getBoolean("tinted_navigation_bar", false)
                ? ThemeManager.getInstance().getPrimaryColor() : 0xFF000000);
    }

    public int getAccentColor() {
        return ThemeManager.getInstance().getAccentColor();
    }

    public void setThemeColor(final int color) {
        // Looks the toolbar up on each call and does nothing when the layout has none, as
        // setupToolbar does.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    public void tintStatusBar(final int color) {
        // Has no effect until setupSystemBars has created the tint manager.
        if (tintManager != null) {
            tintManager.setStatusBarTintColor(color);
        }
    }

    public void playSong(final Song song) {
        // Plays the single song in IMusicService.NOW mode, passing position 0 on unchanged.
        enqueueSong(song, IMusicService.NOW, 0);
    }

    public void enqueueSong(final Song song, final int mode, final int position) {
        // Wraps the id in a one-element array so that the same EffectsUtils call serves single
        // songs and lists; mode and position go through as given.
        EffectsUtils.playSongs(getService(), new long[]{song.getId()}, mode, position);
    }

    public void deleteSong(final Song song) {
        confirmDelete(Collections.singletonList(song));
    }

    public void deleteSongs(final int selectedCount, final List<Song> songs) {
        // selectedCount only decides whether to warn. The list handed to the dialog is rebuilt
        // from each song's isSelected flag.
        if (selectedCount == 0) {
            ToastUtils.show(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
            return;
        }
        final List<Song> selected = new ArrayList<>();
        for (final Song song : songs) {
            if (song.isSelected()) {
                selected.add(song);
            }
        }
        confirmDelete(selected);
    }

    private void confirmDelete(final List<Song> songs) {
        // The titles, one per line with the trailing newline trimmed, form the dialog message; two
        // songs titled A and B give "A\nB".
        final StringBuilder titles = new StringBuilder();
        for (final Song song : songs) {
            titles.append(song.getTitle()).append('\n');
        }
        new AlertDialog.Builder(this).setTitle(R.string.delete).setMessage(titles.toString().trim())
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // For each song the file is removed first when a path is known, and then
                        // its MediaStore row is deleted by id. A song with no path therefore still
                        // leaves the library.
                        for (final Song song : songs) {
                            if (song.getPath() != null) {
                                new File(song.getPath()).delete();
                            }
                            getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(song.getId())});
                        }
                        // One broadcast is sent after the whole batch, not one per song.
                        sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_TRACK"));
                    }
                }).show();
    }

    public void shareSong(final Song song) {
        shareSong(song.getTitle(), song.getArtist(), song.getPath());
    }

    public void shareSong(final String title, final String artist, final String path) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_TEXT, title + " - " + artist);
        // A content uri, because file uris may not leave the app from Nougat on.
        final Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        // The path is looked up in MediaStore to get the song's id. When no row matches, the
        // intent goes out with the text only and no stream.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                intent.putExtra(Intent.EXTRA_STREAM,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        // The chooser lets the user pick the target each time; the no_app_found string resource is
        // passed to startActivitySafely along with it.
        IntentUtils.startActivitySafely(this, Intent.createChooser(intent, getString(R.string.share_via)), R.string.no_app_found);
    }

    public void showSongDetails(final Song song) {
        // The duration is in milliseconds and is cut to whole seconds: 245300 ms gives 245 s,
        // which the %d:%02d format shows as "4:05".
        final long seconds = song.getDuration() / 1000;
        new AlertDialog.Builder(this).setTitle(song.getTitle())
                .setMessage(song.getArtist() + "\n" + song.getAlbum() + "\n"
                        + String.format("%d:%02d", seconds / 60, seconds % 60) + "\n" + song.getPath())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void goToAlbum(final Song song) {
        goToAlbum(song.getAlbumId(), song.getAlbum(), song.getArtist());
    }

    public void goToAlbum(final long albumId, final String album, final String artist) {
        // Sends the same album_id and album extra keys that SearchActivity uses, and adds the
        // artist.
        startActivity(new Intent(this, BrowseTrackActivity.class).putExtra("album_id", albumId)
                .putExtra("album", album).putExtra("artist", artist));
    }

    public void goToArtist(final Song song) {
        goToArtist(song.getArtistId(), song.getArtist());
    }

    public void goToArtist(final long artistId, final String artist) {
        startActivity(new Intent(this, BrowseAlbumActivity.class).putExtra("artist_id", artistId)
                .putExtra("artist", artist));
    }

    public void setAsRingtone(final Activity activity, final Song song) {
        // Writing the default ringtone needs the WRITE_SETTINGS grant from Marshmallow on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !android.provider.Settings.System.canWrite(activity)) {
            // When the grant is missing, the user is sent to the system settings page for this
            // package and nothing is changed. The action has to be started again after granting.
            IntentUtils.startActivitySafely(activity, new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())), R.string.no_app_found);
            return;
        }
        // The content uri is built from the song id. The row is flagged IS_RINGTONE before that
        // same uri is made the default ringtone.
        final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        activity.getContentResolver().update(uri, values, null, null);
        RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
    }

    public void searchSong(final Song song) {
        final Intent intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH);
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, song.getTitle());
        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, song.getArtist());
        // Title and artist go both as separate extras and joined into the free-text query, for
        // example "Title Artist".
        intent.putExtra(android.app.SearchManager.QUERY, song.getTitle() + " " + song.getArtist());
        IntentUtils.startActivitySafely(this, Intent.createChooser(intent, song.getTitle()), R.string.no_app_found);
    }

    /**
     * Queue swipe action 2: a list of the song actions for the swiped song
     */
    public void handleSongSwipe(final Song song) {
        // actions and labels are parallel arrays: the tapped index picks the resource id, and the
        // switch dispatches on that id, so reordering the array only changes the menu order.
        final int[] actions = {R.string.play, R.string.add_to_playlist, R.string.share, R.string.delete,
                R.string.go_album, R.string.go_artist};
        final String[] labels = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            labels[i] = getString(actions[i]);
        }
        new AlertDialog.Builder(this).setTitle(song.getTitle()).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (actions[which]) {
                    case R.string.play:
                        playSong(song);
                        break;
                    case R.string.add_to_playlist:
                        PlaylistUtils.addSongToPlaylist(BaseMusicServiceActivity.this, song.getId());
                        break;
                    case R.string.share:
                        shareSong(song);
                        break;
                    case R.string.delete:
                        deleteSong(song);
                        break;
                    case R.string.go_album:
                        goToAlbum(song);
                        break;
                    // go_artist is the only entry left, so it falls to default.
                    default:
                        goToArtist(song);
                        break;
                }
            }
        }).show();
    }
}
