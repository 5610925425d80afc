package us.syvitro.playlists;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own lists in SQLite: the favourites (list -4), the recently played (list -3, which MusicService
 * fills), and the song ratings behind the top-rated list (-5). Lists are read last added first.
 */
public final class PlaylistManager extends SQLiteOpenHelper {
    private static final long FAVORITES = -4;
    private static final long RECENTLY_PLAYED = -3;

    private static PlaylistManager instance;

    private final Context context;

    private PlaylistManager(Context context) {
        super(context, "playlists.db", null, 1);
        this.context = context;
    }

    /** Uses the application context; a new application (as in each test run) gets its own store. */
    public static synchronized PlaylistManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PlaylistManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A re-added song replaces its row and so gets a new, highest rowid: rowid order is add order.
        db.execSQL("CREATE TABLE list_tracks (list_id INTEGER, audio_id INTEGER, PRIMARY KEY (list_id, audio_id))");
        db.execSQL("CREATE TABLE ratings (audio_id INTEGER PRIMARY KEY, rating REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFavorite(long audioId) {
        add(FAVORITES, audioId);
    }

    public void removeFavorite(long audioId) {
        remove(FAVORITES, audioId);
    }

    public boolean isFavorite(long audioId) {
        final Cursor cursor = getReadableDatabase().query("list_tracks", new String[]{"audio_id"},
                "list_id=? AND audio_id=?", new String[]{String.valueOf(FAVORITES), String.valueOf(audioId)},
                null, null, null);
        final boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /** Favourite audio ids, last added first. */
    public long[] getFavorites() {
        return ids("SELECT audio_id FROM list_tracks WHERE list_id=? ORDER BY rowid DESC", FAVORITES);
    }

    /** Adds a song to the recently played, or moves it to the front when it is there already. */
    public void addRecentlyPlayed(long audioId) {
        add(RECENTLY_PLAYED, audioId);
    }

    public void removeRecentlyPlayed(long audioId) {
        remove(RECENTLY_PLAYED, audioId);
    }

    /** Audio ids of list -3, last added first. */
    public long[] getRecentlyPlayed() {
        return ids("SELECT audio_id FROM list_tracks WHERE list_id=? ORDER BY rowid DESC", RECENTLY_PLAYED);
    }

    /** Stores a rating 0..5; 0 drops it, so the song leaves the top-rated list. */
    public void setRating(long audioId, float rating) {
        final SQLiteDatabase db = getWritableDatabase();
        if (rating <= 0) {
            db.delete("ratings", "audio_id=?", new String[]{String.valueOf(audioId)});
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("audio_id", audioId);
        values.put("rating", rating);
        db.insertWithOnConflict("ratings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The song's rating, 0 when unrated. */
    public float getRating(long audioId) {
        final Cursor cursor = getReadableDatabase().query("ratings", new String[]{"rating"}, "audio_id=?",
                new String[]{String.valueOf(audioId)}, null, null, null);
        final float rating = cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        cursor.close();
        return rating;
    }

    /** Rated audio ids, highest rating first. */
    public long[] getTopRated() {
        return ids("SELECT audio_id FROM ratings WHERE rating>? ORDER BY rating DESC", 0);
    }

    private void add(long list, long audioId) {
        final ContentValues values = new ContentValues();
        values.put("list_id", list);
        values.put("audio_id", audioId);
        getWritableDatabase().insertWithOnConflict("list_tracks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void remove(long list, long audioId) {
        getWritableDatabase().delete("list_tracks", "list_id=? AND audio_id=?",
                new String[]{String.valueOf(list), String.valueOf(audioId)});
    }

    private long[] ids(String sql, long arg) {
        final Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(arg)});
        final long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getLong(0);
        }
        cursor.close();
        return ids;
    }
}
