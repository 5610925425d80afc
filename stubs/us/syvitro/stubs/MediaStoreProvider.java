/*
 * Serves each matched URI from a single in-memory SQLite database. target picks the table or view
 * and the id filter the path implies, where and args put that id condition ahead of the caller's
 * selection, table sends writes on member views to their map tables, and every write notifies
 * observers of the URI it came in on. Album, artist and artist-album rows are views grouped over
 * the track table, so they exist only while some track names them.
 */
package us.syvitro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's MediaStore provider, which Robolectric lacks: an in-memory SQLite store
 * under authority "media" that serves the audio tables and columns the app queries (media,
 * albums, artists and their albums, genres and playlists with their members), with selection,
 * sort, insert, update, delete and the playlist "move" update. The start and the tests register
 * it and fill it with the tracks they use.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1, MEDIA_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            ARTIST_ALBUMS = 7, GENRES = 8, GENRE_ID = 9, GENRE_MEMBERS = 10, PLAYLISTS = 11, PLAYLIST_ID = 12,
            PLAYLIST_MEMBERS = 13, PLAYLIST_MEMBER_ID = 14;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"audio/media", "audio/media/#", "audio/albums", "audio/albums/#", "audio/artists",
                "audio/artists/#", "audio/artists/#/albums", "audio/genres", "audio/genres/#", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", "*/" + paths[i], i + 1);
        }
    }

    /** The audio columns every media, genre-member and playlist-member row carries. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, title, title_key, artist, artist_key, artist_id,"
            + " album, album_key, album_id, album_artist, composer, duration, track, year, date_added, date_modified,"
            + " size, mime_type, is_music, is_podcast, is_ringtone, is_alarm, is_notification, bookmark";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                        + " title_key TEXT, artist TEXT, artist_key TEXT, artist_id INTEGER, album TEXT, album_key TEXT,"
                        + " album_id INTEGER, album_artist TEXT, composer TEXT, duration INTEGER, track INTEGER, year INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, size INTEGER, mime_type TEXT DEFAULT 'audio/mpeg',"
                        + " is_music INTEGER DEFAULT 1, is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                        + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, bookmark INTEGER)");
                d.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
                d.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)");
                d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER,"
                        + " date_modified INTEGER)");
                d.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER,"
                        + " play_order INTEGER)");
                // album_art is always null in this stub, while Android's media provider can give a
                // path to cached cover art.
                d.execSQL("CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key,"
                        + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist,"
                        + " MIN(year) AS minyear, MAX(year) AS maxyear, MIN(year) AS first_year, MAX(year) AS last_year,"
                        + " NULL AS album_art FROM audio_meta GROUP BY album_id");
                d.execSQL("CREATE VIEW artist_albums AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id,"
                        + " COUNT(*) AS numsongs, COUNT(*) AS numsongs_by_artist, MIN(year) AS minyear, MAX(year) AS maxyear,"
                        + " MIN(year) AS first_year, MAX(year) AS last_year, NULL AS album_art FROM audio_meta"
                        + " GROUP BY artist_id, album_id");
                d.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks FROM audio_meta"
                        + " GROUP BY artist_id");
                d.execSQL("CREATE VIEW genre_members AS SELECT audio_meta._id AS _id, audio_meta._id AS audio_id, genre_id, "
                        + AUDIO_COLUMNS + " FROM audio_meta JOIN audio_genres_map ON audio_meta._id = audio_genres_map.audio_id");
                d.execSQL("CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, audio_id, playlist_id,"
                        + " play_order, " + AUDIO_COLUMNS
                        + " FROM audio_playlists_map JOIN audio_meta ON audio_meta._id = audio_playlists_map.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The table or view a URI reads, and the filter its path implies (column = the path's id). */
    private static String[] target(Uri uri, int match) {
        List<String> seg = uri.getPathSegments();
        switch (match) {
            case MEDIA: return new String[]{"audio_meta", null};
            case MEDIA_ID: return new String[]{"audio_meta", "_id", seg.get(3)};
            case ALBUMS: return new String[]{"album_info", null};
            case ALBUM_ID: return new String[]{"album_info", "_id", seg.get(3)};
            case ARTISTS: return new String[]{"artist_info", null};
            case ARTIST_ID: return new String[]{"artist_info", "_id", seg.get(3)};
            case ARTIST_ALBUMS: return new String[]{"artist_albums", "artist_id", seg.get(3)};
            case GENRES: return new String[]{"genres", null};
            case GENRE_ID: return new String[]{"genres", "_id", seg.get(3)};
            case GENRE_MEMBERS: return new String[]{"genre_members", "genre_id", seg.get(3)};
            case PLAYLISTS: return new String[]{"playlists", null};
            case PLAYLIST_ID: return new String[]{"playlists", "_id", seg.get(3)};
            case PLAYLIST_MEMBERS: return new String[]{"playlist_members", "playlist_id", seg.get(3)};
            case PLAYLIST_MEMBER_ID: return new String[]{"playlist_members", "_id", seg.get(5)};
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** Writes go to the tables under the member views. */
    private static String table(String view) {
        return view.equals("playlist_members") ? "audio_playlists_map"
                : view.equals("genre_members") ? "audio_genres_map" : view;
    }

    private static String where(String[] t, String selection) {
        if (t[1] == null) {
            return selection;
        }
        String own = t[1] + " = ?";
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        if (t[1] == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = t[2];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri, MATCHER.match(uri));
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(t[0]);
        Cursor cursor = builder.query(db, projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String[] t = target(uri, match);
        ContentValues row = new ContentValues(values);
        if (match == MEDIA) {
            keys(row);
        } else if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            row.put(t[1], Long.parseLong(t[2]));
        } else if (t[1] != null) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = db.insert(table(t[0]), null, row);
        changed(uri);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    /** MediaStore sorts by these keys; here they are the lower-cased names. */
    private static void keys(ContentValues row) {
        for (String name : new String[]{"title", "artist", "album"}) {
            if (row.containsKey(name) && !row.containsKey(name + "_key")) {
                String value = row.getAsString(name);
                row.put(name + "_key", value == null ? null : value.toLowerCase());
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String[] t = target(uri, match);
        if (match == PLAYLIST_MEMBER_ID && "true".equals(uri.getQueryParameter("move"))) {
            return move(Long.parseLong(uri.getPathSegments().get(3)), Integer.parseInt(t[2]),
                    values.getAsInteger("play_order"), uri);
        }
        if (match == MEDIA || match == MEDIA_ID) {
            keys(values);
        }
        int count = db.update(table(t[0]), values, where(t, selection), args(t, selectionArgs));
        changed(uri);
        return count;
    }

    /** Moves a playlist entry from one position to another and renumbers play_order from 0. */
    private int move(long playlistId, int from, int to, Uri uri) {
        List<Long> ids = new ArrayList<>();
        Cursor c = db.query("audio_playlists_map", new String[]{"_id"}, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, "play_order");
        while (c.moveToNext()) {
            ids.add(c.getLong(0));
        }
        c.close();
        if (from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) {
            return 0;
        }
        ids.add(to, ids.remove(from));
        for (int i = 0; i < ids.size(); i++) {
            ContentValues order = new ContentValues();
            order.put("play_order", i);
            db.update("audio_playlists_map", order, "_id = ?", new String[]{String.valueOf(ids.get(i))});
        }
        changed(uri);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, MATCHER.match(uri));
        int count = db.delete(table(t[0]), where(t, selection), args(t, selectionArgs));
        // As in MediaStore, members go with their playlist, genre or track.
        db.execSQL("DELETE FROM audio_playlists_map WHERE playlist_id NOT IN (SELECT _id FROM playlists)"
                + " OR audio_id NOT IN (SELECT _id FROM audio_meta)");
        db.execSQL("DELETE FROM audio_genres_map WHERE genre_id NOT IN (SELECT _id FROM genres)"
                + " OR audio_id NOT IN (SELECT _id FROM audio_meta)");
        changed(uri);
        return count;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * This stub returns null for every URI, while Android's media provider reports a MIME type for
     * its audio URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
