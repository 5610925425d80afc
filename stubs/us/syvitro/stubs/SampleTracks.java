/*
 * Fills a content resolver with a sample music library, fixed in the TRACKS and playlist tables.
 * For each track, fill creates an empty file at music/artist/album/"NN title.mp3" (for example "02
 * Open Road.mp3") and inserts a media row pointing at it, with DATE_ADDED of 1000 plus 100 per id,
 * so track 6 (1600) is newer than track 1 (1100). It then adds the Pop and Jazz genres and their
 * members, and the Road Trip playlist in play order 0 to 2.
 */
package us.syvitro.stubs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/**
 * The small library the start and the tests put into the MediaStore stand-in: six tracks by three
 * artists on four albums, two genres and one playlist. Each track gets an empty file under the
 * given music folder, so folder browsing finds it.
 */
public final class SampleTracks {
    /** id, title, artist, artist id, album, album id, duration ms, track, year, genre. */
    public static final Object[][] TRACKS = {
            {1L, "Morning Light", "Aurora Fields", 1L, "First Dawn", 10L, 185000L, 1, 2019, "Pop"},
            {2L, "Open Road", "Aurora Fields", 1L, "First Dawn", 10L, 201000L, 2, 2019, "Pop"},
            {3L, "Harbour Lights", "Aurora Fields", 1L, "Night Harbour", 11L, 240000L, 1, 2021, "Pop"},
            {4L, "Copper Sky", "Brass Lanterns", 2L, "Copper Sky", 20L, 176000L, 1, 2018, "Jazz"},
            {5L, "Slow Tide", "Brass Lanterns", 2L, "Copper Sky", 20L, 312000L, 2, 2018, "Jazz"},
            {6L, "Blue Hour", "Cedar Lane", 3L, "Blue Hour", 30L, 158000L, 1, 2020, "Jazz"},
    };
    public static final String PLAYLIST = "Road Trip";
    public static final long[] PLAYLIST_TRACKS = {2L, 4L, 6L};

    private SampleTracks() {
    }

    /** The file of a track: music/artist/album/NN title.mp3. */
    public static String path(File music, Object[] track) {
        return new File(music, track[2] + "/" + track[4] + "/" + String.format("%02d %s.mp3", track[7], track[1])).getPath();
    }

    /** Inserts the tracks, genres and playlist, and creates the tracks' files. */
    public static void fill(ContentResolver resolver, File music) throws IOException {
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        for (Object[] track : TRACKS) {
            File file = new File(path(music, track));
            file.getParentFile().mkdirs();
            file.createNewFile();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media._ID, (Long) track[0]);
            values.put(MediaStore.Audio.Media.TITLE, (String) track[1]);
            values.put(MediaStore.Audio.Media.ARTIST, (String) track[2]);
            values.put(MediaStore.Audio.Media.ARTIST_ID, (Long) track[3]);
            values.put(MediaStore.Audio.Media.ALBUM, (String) track[4]);
            values.put(MediaStore.Audio.Media.ALBUM_ID, (Long) track[5]);
            values.put(MediaStore.Audio.Media.DURATION, (Long) track[6]);
            values.put(MediaStore.Audio.Media.TRACK, (Integer) track[7]);
            values.put(MediaStore.Audio.Media.YEAR, (Integer) track[8]);
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Audio.Media.DATE_ADDED, 1000L + 100L * (Long) track[0]);
            resolver.insert(media, values);
        }
        for (String genre : new String[]{"Pop", "Jazz"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Genres.NAME, genre);
            long genreId = Long.parseLong(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
            for (Object[] track : TRACKS) {
                if (genre.equals(track[9])) {
                    ContentValues member = new ContentValues();
                    member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, (Long) track[0]);
                    resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), member);
                }
            }
        }
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, PLAYLIST);
        long playlistId = Long.parseLong(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist).getLastPathSegment());
        for (int i = 0; i < PLAYLIST_TRACKS.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, PLAYLIST_TRACKS[i]);
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
        }
    }
}
