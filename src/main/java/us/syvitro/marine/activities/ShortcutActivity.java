/*
 * Turns a launch intent into playback and then closes. onCreate binds to the music service and
 * stores the title-cased "query" extra; when the connection arrives, onServiceConnected picks a
 * path from the intent. A media search action runs a SearchLoader on the query and maps its first
 * result to song ids. A "mime_type" extra selects an artist, album, genre, playlist, favorites or
 * last-added song list on a background runner. Every path ends in playAndFinish, which plays
 * songIds if there are any, opens MainActivity unless told not to, and finishes.
 */
package us.syvitro.marine.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.tasks.AsyncRunner;
import us.syvitro.tasks.SearchLoader;
import us.syvitro.models.SearchItem;
import us.syvitro.utils.MusicUtils;
import us.syvitro.marine.utils.MusicServiceUtils;
import us.syvitro.marine.service.IMusicService;

public class ShortcutActivity extends AppCompatActivity implements ServiceConnection {

    /**
     * Set from the binder in onServiceConnected and set back to null on disconnect or destroy;
     * playAndFinish hands it to MusicServiceUtils.playAll as it stands.
     */
    protected IMusicService musicService;

    /**
     * Token returned by bindToService; onDestroy needs it to unbind, then nulls it so the unbind
     * happens once.
     */
    private MusicServiceUtils.ServiceToken serviceToken;

    /**
     * Kept from getIntent so the service callback and playAndFinish can read its action and extras
     * after onCreate has returned.
     */
    private Intent launchIntent;

    /**
     * Stays null until a lookup path fills it; playAndFinish plays nothing while it is null or
     * empty.
     */
    private long[] songIds;

    /**
     * When true, playAndFinish passes SHUFFLE instead of NOW to playAll. Artist, album and genre
     * shortcuts set it; playlist, favorites and last-added shortcuts clear it.
     */
    private boolean shuffle = false;

    /**
     * The "query" extra with the first letter of each word title-cased, or the extra unchanged
     * when it is null or empty; SearchLoader searches with it.
     */
    private String query;

    /**
     * Copy of the last search results, cleared when the loader is reset.
     */
    private final ArrayList<SearchItem> searchResults = new ArrayList<>();

    /**
     * Used only for the media search path; onCreateLoader reads query, which onCreate has set
     * before the service connection can start the loader.
     */
    private final LoaderManager.LoaderCallbacks<List<SearchItem>> searchCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            List list = (List) data;
            if (list == null || list.isEmpty()) {
                // Nothing found: a search for the favorites playlist plays the favorites
                String favoritesName = ShortcutActivity.this.getString(R.string.playlist_favorites);
                String favoriteName = ShortcutActivity.this.getString(R.string.playlist_favorite);
                if ((ShortcutActivity.this.query != null && ShortcutActivity.this.query.equals(favoritesName)) || (ShortcutActivity.this.query != null && ShortcutActivity.this.query.equals(favoriteName))) {
                    // The favorites play here with NOW. songIds has not been set on this path, so
                    // the playAndFinish that follows starts nothing more and only opens
                    // MainActivity and finishes.
                    MusicServiceUtils.playAll(ShortcutActivity.this.musicService, MusicUtils.getFavoriteSongs(ShortcutActivity.this), IMusicService.NOW, 0);
                }
                ShortcutActivity.this.playAndFinish();
                return;
            }
            ShortcutActivity.this.searchResults.clear();
            ShortcutActivity.this.searchResults.addAll(list);
            // Only the first result is used; the rest are kept in searchResults but never read
            // here.
            String songName = ShortcutActivity.this.searchResults.get(0).getSongName();
            String albumName = ShortcutActivity.this.searchResults.get(0).getAlbumName();
            String artistName = ShortcutActivity.this.searchResults.get(0).getArtistName();
            long id = ShortcutActivity.this.searchResults.get(0).getId();
            // The first matching kind wins, and only while songIds is still unset. A result with a
            // song name becomes a one-song list; otherwise an album name loads the album's songs,
            // and otherwise an artist name loads the artist's songs. If all three are null,
            // songIds stays null and nothing plays.
            if (ShortcutActivity.this.songIds == null && songName != null) {
                ShortcutActivity.this.songIds = new long[]{id};
            } else if (ShortcutActivity.this.songIds == null && albumName != null) {
                ShortcutActivity.this.songIds = MusicUtils.getSongListForAlbum(ShortcutActivity.this, id);
            } else if (ShortcutActivity.this.songIds == null && artistName != null) {
                ShortcutActivity.this.songIds = MusicUtils.getSongListForArtist(ShortcutActivity.this, id);
            }
            ShortcutActivity.this.playAndFinish();
        }

        @Override
        public final Loader<List<SearchItem>> onCreateLoader(int id, Bundle bundle) {
            return new SearchLoader(ShortcutActivity.this, ShortcutActivity.this.query);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            ShortcutActivity.this.searchResults.clear();
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        String capitalizedQuery;
        super.onCreate(bundle);
        boolean capitalizeNext = true;
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Binding starts before launchIntent is stored below. onServiceConnected, which reads
        // launchIntent, is delivered on the main thread, so it runs after this onCreate has
        // returned.
        this.serviceToken = MusicServiceUtils.bindToService(this, this, getIntent());
        this.launchIntent = getIntent();
        String queryExtra = this.launchIntent.getStringExtra("query");
        if (!TextUtils.isEmpty(queryExtra)) {
            // Capitalize the first letter of every word of the query
            char[] charArray = queryExtra.toCharArray();
            // Example: "play some jazz" becomes "Play Some Jazz". Letters after the first in a
            // word keep their case, so "mIXed" becomes "MIXed".
            for (int i = 0; i < charArray.length; i++) {
                char ch = charArray[i];
                if (Character.isWhitespace(ch)) {
                    capitalizeNext = true;
                } else if (capitalizeNext) {
                    charArray[i] = Character.toTitleCase(ch);
                    capitalizeNext = false;
                }
            }
            capitalizedQuery = new String(charArray);
        } else {
            capitalizedQuery = queryExtra;
        }
        this.query = capitalizedQuery;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.musicService = IMusicService.Stub.asInterface(iBinder);
        // A search action takes this path even when the intent also carries extras.
        if (this.launchIntent.getAction() != null && this.launchIntent.getAction().equals("android.media.action.MEDIA_PLAY_FROM_SEARCH")) {
            getSupportLoaderManager().initLoader(0, null, this.searchCallbacks);
        } else if (this.launchIntent.getExtras() == null || this.musicService == null) {
            playAndFinish();
        } else {
            // The song-list lookups run through AsyncRunner. playAndFinish then runs on the main
            // thread, as the service's player needs.
            AsyncRunner.execute(new Runnable() {
                @Override
                public final void run() {
                    // An absent or unknown mime type matches no branch, so songIds stays null and
                    // shuffle keeps its value. The favorites and last-added cases compare the mime
                    // type with string resources, not with content types. A missing "id" extra
                    // reads as 0.
                    String mimeType = ShortcutActivity.this.launchIntent.getExtras().getString("mime_type");
                    if ("vnd.android.cursor.dir/artists".equals(mimeType)) {
                        ShortcutActivity.this.shuffle = true;
                        ShortcutActivity.this.songIds = MusicUtils.getSongListForArtist(ShortcutActivity.this, ShortcutActivity.this.launchIntent.getLongExtra("id", 0));
                    } else if ("vnd.android.cursor.dir/albums".equals(mimeType)) {
                        ShortcutActivity.this.shuffle = true;
                        ShortcutActivity.this.songIds = MusicUtils.getSongListForAlbum(ShortcutActivity.this, ShortcutActivity.this.launchIntent.getLongExtra("id", 0));
                    } else if ("vnd.android.cursor.dir/genre".equals(mimeType)) {
                        ShortcutActivity.this.shuffle = true;
                        ShortcutActivity.this.songIds = MusicUtils.getSongListForGenre(ShortcutActivity.this, ShortcutActivity.this.launchIntent.getLongExtra("id", 0));
                    } else if ("vnd.android.cursor.dir/playlist".equals(mimeType)) {
                        ShortcutActivity.this.shuffle = false;
                        ShortcutActivity.this.songIds = MusicUtils.getSongListForPlaylist(ShortcutActivity.this, ShortcutActivity.this.launchIntent.getLongExtra("id", 0));
                    } else if (ShortcutActivity.this.getString(R.string.playlist_favorites).equals(mimeType)) {
                        ShortcutActivity.this.shuffle = false;
                        ShortcutActivity.this.songIds = MusicUtils.getFavoriteSongs(ShortcutActivity.this);
                    } else if (ShortcutActivity.this.getString(R.string.playlist_last_added).equals(mimeType)) {
                        ShortcutActivity.this.shuffle = false;
                        ShortcutActivity.this.songIds = MusicUtils.getLastAddedSongs(ShortcutActivity.this);
                    }
                    ShortcutActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShortcutActivity.this.playAndFinish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.musicService = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset make a second call do nothing.
        if (this.serviceToken != null) {
            MusicServiceUtils.unbindFromService(this, this.serviceToken);
            this.serviceToken = null;
            this.musicService = null;
        }
    }

    private void playAndFinish() {
        // Defaults to true, so MainActivity is shown unless the caller passes false.
        boolean openAudio = this.launchIntent.getBooleanExtra("open_audio", true);
        if (this.songIds != null && this.songIds.length > 0) {
            MusicServiceUtils.playAll(this.musicService, this.songIds, this.shuffle ? IMusicService.SHUFFLE : IMusicService.NOW, 0);
        }
        if (openAudio) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task, so no
            // second copy is stacked on top of them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Reached on every path, so this activity never stays on screen.
        finish();
    }
}
