/*
 * SQLite store in "Music.db" for equalizer settings, with three tables: the current seven band
 * levels, four sound-effect values, and named presets of band levels. One instance is shared
 * through getInstance, and it opens and caches a writable database on first use. The readers take
 * the first row a query returns and fall back to defaults when there is none: 16 per band, 0 per
 * effect. The single-row tables are written with insert when empty and update otherwise, so
 * callers check hasEqualizerValues or hasSoundEffectsValues before choosing which to call.
 */
package us.syvitro.marine.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ankit.musicplayer.xenon.R;
import com.crashlytics.android.Crashlytics;

public final class EqualizerDatabase extends SQLiteOpenHelper {

    /**
     * Built from the application context, so the shared instance holds no activity.
     */
    private static EqualizerDatabase instance;

    /**
     * Writable handle opened by getDatabase on first use and reused by every query and write.
     */
    private SQLiteDatabase database;

    private EqualizerDatabase(Context context) {
        // Database version 3; raising it runs onUpgrade, which drops and recreates all three
        // tables.
        super(context, "Music.db", null, 3);
    }

    /**
     * Only the first caller creates the instance; later calls return it whatever context they
     * pass.
     */
    public static synchronized EqualizerDatabase getInstance(Context context) {
        synchronized (EqualizerDatabase.class) {
            if (instance == null) {
                instance = new EqualizerDatabase(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Synchronized, so threads calling it at the same time on first use share one handle instead
     * of each opening their own.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (this.database == null) {
            this.database = getWritableDatabase();
        }
        return this.database;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String equalizerQuery = buildCreateTableQuery("EqualizerTable1", new String[]{"eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"}, new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        String soundEffectsQuery = buildCreateTableQuery("SoundEffectsTable1", new String[]{"eq_virtualizer", "eq_bass_boost", "eq_reverb", "eq_loudness"}, new String[]{"TEXT", "TEXT", "TEXT", "TEXT"});
        String presetsQuery = buildCreateTableQuery("EqualizerPresetsTable1", new String[]{"preset_name", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"}, new String[]{"TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT"});
        db.execSQL(equalizerQuery);
        db.execSQL(soundEffectsQuery);
        db.execSQL(presetsQuery);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS EqualizerTable1");
        db.execSQL("DROP TABLE IF EXISTS EqualizerPresetsTable1");
        db.execSQL("DROP TABLE IF EXISTS SoundEffectsTable1");
        onCreate(db);
    }

    @Override
    protected final void finalize() {
        try {
            getDatabase().close();
            this.database = null;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Builds a CREATE TABLE statement with an _id key; returns "" if names and types don't match up
    private static String buildCreateTableQuery(String table, String[] columns, String[] types) {
        if (columns.length != types.length) {
            return "";
        }
        // Example: table "T", columns {"a", "b"}, types {"TEXT", "TEXT"} gives "CREATE TABLE IF
        // NOT EXISTS T(_id INTEGER PRIMARY KEY, a TEXT, b TEXT)". The last column closes the
        // parenthesis instead of adding a comma.
        String query = "CREATE TABLE IF NOT EXISTS " + table + "(_id INTEGER PRIMARY KEY, ";
        for (int i = 0; i < columns.length; i++) {
            query = i == columns.length - 1 ? query + columns[i] + " " + types[i] + ")" : query + columns[i] + " " + types[i] + ", ";
        }
        return query;
    }

    /**
     * Returns the seven band levels in order from 50 Hz up to 12500 Hz. Each column is found by
     * name, so the order of the projection does not matter.
     */
    public final int[] getEqualizerValues() {
        String[] columns = {"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"};
        Cursor cursor;
        try {
            cursor = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Retry once before falling back to the defaults
            try {
                cursor = getDatabase().query("EqualizerTable1", columns, null, null, null, null, null);
            } catch (Exception e2) {
                Crashlytics.logException(e2);
                cursor = null;
            }
        }
        // Defaults are used when both query attempts fail or the table has no row.
        int[] values = new int[7];
        if (cursor == null || cursor.getCount() == 0) {
            values[0] = 16;
            values[1] = 16;
            values[2] = 16;
            values[3] = 16;
            values[4] = 16;
            values[5] = 16;
            values[6] = 16;
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Only the first row is read, which is why the table is kept to one row through
            // update.
            cursor.moveToFirst();
            values[0] = cursor.getInt(cursor.getColumnIndex("eq_50_hz"));
            values[1] = cursor.getInt(cursor.getColumnIndex("eq_130_hz"));
            values[2] = cursor.getInt(cursor.getColumnIndex("eq_320_hz"));
            values[3] = cursor.getInt(cursor.getColumnIndex("eq_800_hz"));
            values[4] = cursor.getInt(cursor.getColumnIndex("eq_2000_hz"));
            values[5] = cursor.getInt(cursor.getColumnIndex("eq_5000_hz"));
            values[6] = cursor.getInt(cursor.getColumnIndex("eq_12500_hz"));
            cursor.close();
        }
        return values;
    }

    /**
     * The result order is bass boost, reverb, virtualizer, loudness, which differs from the
     * argument order of insertSoundEffectsValues and updateSoundEffectsValues (virtualizer first).
     * Callers must index by this order.
     */
    public final int[] getSoundEffectsValues() {
        String[] columns = {"_id", "eq_bass_boost", "eq_reverb", "eq_virtualizer", "eq_loudness"};
        Cursor cursor;
        try {
            cursor = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            // Retry once before falling back to the defaults
            try {
                cursor = getDatabase().query("SoundEffectsTable1", columns, null, null, null, null, null);
            } catch (Exception e2) {
                Crashlytics.logException(e2);
                cursor = null;
            }
        }
        // All four effects default to 0 when there is no row or the query fails twice.
        int[] values = new int[4];
        if (cursor == null || cursor.getCount() == 0) {
            values[0] = 0;
            values[1] = 0;
            values[2] = 0;
            values[3] = 0;
            if (cursor != null) {
                cursor.close();
            }
        } else {
            cursor.moveToFirst();
            values[0] = cursor.getInt(cursor.getColumnIndex("eq_bass_boost"));
            values[1] = cursor.getInt(cursor.getColumnIndex("eq_reverb"));
            values[2] = cursor.getInt(cursor.getColumnIndex("eq_virtualizer"));
            values[3] = cursor.getInt(cursor.getColumnIndex("eq_loudness"));
            cursor.close();
        }
        return values;
    }

    /**
     * Always adds a new row. Readers only take the first row a query returns, so this is meant for
     * an empty table; use updateEqualizerValues once a row exists.
     */
    public final void insertEqualizerValues(int hz50, int hz130, int hz320, int hz800, int hz2000, int hz5000, int hz12500) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", Integer.valueOf(hz50));
        contentValues.put("eq_130_hz", Integer.valueOf(hz130));
        contentValues.put("eq_320_hz", Integer.valueOf(hz320));
        contentValues.put("eq_800_hz", Integer.valueOf(hz800));
        contentValues.put("eq_2000_hz", Integer.valueOf(hz2000));
        contentValues.put("eq_5000_hz", Integer.valueOf(hz5000));
        contentValues.put("eq_12500_hz", Integer.valueOf(hz12500));
        getDatabase().insert("EqualizerTable1", null, contentValues);
    }

    public final void insertSoundEffectsValues(int virtualizer, int bassBoost, int reverb, int loudness) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", Integer.valueOf(virtualizer));
        contentValues.put("eq_bass_boost", Integer.valueOf(bassBoost));
        contentValues.put("eq_reverb", Integer.valueOf(reverb));
        contentValues.put("eq_loudness", Integer.valueOf(loudness));
        getDatabase().insert("SoundEffectsTable1", null, contentValues);
    }

    /**
     * True when the table has at least one row; decides between insert and update.
     */
    public final boolean hasEqualizerValues() {
        Cursor cursor = getDatabase().query("EqualizerTable1", new String[]{"_id"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public final boolean hasSoundEffectsValues() {
        Cursor cursor = getDatabase().query("SoundEffectsTable1", new String[]{"_id"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * The null where clause changes every row in the table; on an empty table it changes nothing.
     */
    public final void updateEqualizerValues(int hz50, int hz130, int hz320, int hz800, int hz2000, int hz5000, int hz12500) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eq_50_hz", Integer.valueOf(hz50));
        contentValues.put("eq_130_hz", Integer.valueOf(hz130));
        contentValues.put("eq_320_hz", Integer.valueOf(hz320));
        contentValues.put("eq_800_hz", Integer.valueOf(hz800));
        contentValues.put("eq_2000_hz", Integer.valueOf(hz2000));
        contentValues.put("eq_5000_hz", Integer.valueOf(hz5000));
        contentValues.put("eq_12500_hz", Integer.valueOf(hz12500));
        getDatabase().update("EqualizerTable1", contentValues, null, null);
    }

    /**
     * Arguments go to their named columns, so the argument order here need not match the read
     * order of getSoundEffectsValues.
     */
    public final void updateSoundEffectsValues(int virtualizer, int bassBoost, int reverb, int loudness) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("eq_virtualizer", Integer.valueOf(virtualizer));
        contentValues.put("eq_bass_boost", Integer.valueOf(bassBoost));
        contentValues.put("eq_reverb", Integer.valueOf(reverb));
        contentValues.put("eq_loudness", Integer.valueOf(loudness));
        getDatabase().update("SoundEffectsTable1", contentValues, null, null);
    }

    /**
     * Nothing keeps preset_name unique, so saving the same name twice adds a second row;
     * getPresetValues then reads whichever matching row comes first.
     */
    public final void insertPreset(String name, int hz50, int hz130, int hz320, int hz800, int hz2000, int hz5000, int hz12500) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("preset_name", name);
        contentValues.put("eq_50_hz", Integer.valueOf(hz50));
        contentValues.put("eq_130_hz", Integer.valueOf(hz130));
        contentValues.put("eq_320_hz", Integer.valueOf(hz320));
        contentValues.put("eq_800_hz", Integer.valueOf(hz800));
        contentValues.put("eq_2000_hz", Integer.valueOf(hz2000));
        contentValues.put("eq_5000_hz", Integer.valueOf(hz5000));
        contentValues.put("eq_12500_hz", Integer.valueOf(hz12500));
        getDatabase().insert("EqualizerPresetsTable1", null, contentValues);
    }

    public final int[] getPresetValues(String name) {
        // The name is passed as a bound argument, so quotes in it need no escaping here.
        Cursor cursor = getDatabase().query("EqualizerPresetsTable1", new String[]{"_id", "eq_50_hz", "eq_130_hz", "eq_320_hz", "eq_800_hz", "eq_2000_hz", "eq_5000_hz", "eq_12500_hz"}, "preset_name = ?", new String[]{name}, null, null, null);
        int[] values = new int[7];
        // A null cursor and a name with no match both give the default of 16 for every band.
        if (cursor == null) {
            values[0] = 16;
            values[1] = 16;
            values[2] = 16;
            values[3] = 16;
            values[4] = 16;
            values[5] = 16;
            values[6] = 16;
            return values;
        }
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            values[0] = cursor.getInt(cursor.getColumnIndex("eq_50_hz"));
            values[1] = cursor.getInt(cursor.getColumnIndex("eq_130_hz"));
            values[2] = cursor.getInt(cursor.getColumnIndex("eq_320_hz"));
            values[3] = cursor.getInt(cursor.getColumnIndex("eq_800_hz"));
            values[4] = cursor.getInt(cursor.getColumnIndex("eq_2000_hz"));
            values[5] = cursor.getInt(cursor.getColumnIndex("eq_5000_hz"));
            values[6] = cursor.getInt(cursor.getColumnIndex("eq_12500_hz"));
        } else {
            values[0] = 16;
            values[1] = 16;
            values[2] = 16;
            values[3] = 16;
            values[4] = 16;
            values[5] = 16;
            values[6] = 16;
        }
        cursor.close();
        return values;
    }

    /**
     * Returns null if the query throws; otherwise the caller owns the cursor and must close it.
     */
    public final Cursor getPresetsCursor() {
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return cursor;
    }

    // The first entry is always the "custom" preset, followed by the stored preset names
    public final String[] getPresetNames(Context context) {
        Cursor cursor = getDatabase().rawQuery("SELECT * FROM EqualizerPresetsTable1", null);
        if (cursor == null) {
            return new String[0];
        }
        // One slot more than the row count, for the leading custom entry. Example: two stored
        // presets "Rock" and "Jazz" give {custom, Rock, Jazz}. A null cursor returns an empty
        // array with no custom entry.
        String[] names = new String[(cursor.getCount() + 1)];
        int index = 1;
        names[0] = context.getString(R.string.custom);
        while (cursor.moveToNext()) {
            names[index] = cursor.getString(cursor.getColumnIndex("preset_name"));
            index++;
        }
        cursor.close();
        return names;
    }

    public final void deletePreset(String name) {
        // Single quotes are doubled before the name goes into the SQL, so "Rock 'n' Roll" becomes
        // 'Rock ''n'' Roll'. Every row with that name is deleted. A null name throws at replace.
        getDatabase().delete("EqualizerPresetsTable1", "preset_name = '" + name.replace("'", "''") + "'", null);
    }
}
