/*
 * Lazily creates one shared instance and clears two cache subfolders, returning how many files
 * were removed; it also holds a dp-to-pixel converter.
 */
package us.syvitro.prefs;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;

/** The on-disk cache of downloaded album and artist images: counts what it deletes. */
public final class ImageCacheManager {
    private static ImageCacheManager instance;

    private ImageCacheManager() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
    }

    public static ImageCacheManager getInstance() {
        // init is synchronized and creates only when null, so repeated calls return the same
        // instance.
        init();
        return instance;
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by screen density: 8dp at density 2.0 gives 16px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int deleteAlbumImages(Context context) {
        return delete(new File(context.getCacheDir(), "album_images"));
    }

    public int deleteArtistImages(Context context) {
        return delete(new File(context.getCacheDir(), "artist_images"));
    }

    public int deleteAllImages(Context context) {
        return deleteAlbumImages(context) + deleteArtistImages(context);
    }

    /** Deletes the files of the folder; returns how many went. */
    private static int delete(File folder) {
        // listFiles is null when the folder is missing, giving 0; a subfolder that is not empty
        // fails to delete and is not counted.
        final File[] files = folder.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.delete()) {
                    count++;
                }
            }
        }
        return count;
    }
}
