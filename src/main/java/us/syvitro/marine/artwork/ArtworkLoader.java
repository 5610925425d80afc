/*
 * Loads album art for an image view off the main thread and reports back through a three-way
 * callback. load records the key as that view's latest request, then a thread-pool task checks the
 * byte-bounded cache or calls decode. decode reads the picture embedded in the audio file, or else
 * MediaStore's album-art entry, and shrinks it by sampling. The task then picks a palette swatch,
 * and onPostExecute drops any result that a newer request for the same view has superseded. One
 * loader is shared per application context until reset drops it, and it also supplies the letter
 * tile and placeholder image used when art is missing.
 */
package us.syvitro.marine.artwork;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.util.LruCache;
import android.widget.ImageView;

import com.ankit.musicplayer.xenon.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;

import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;

/** Loads album art by FormatUtils key (embedded in the file, else MediaStore's), with placeholders. */
public final class ArtworkLoader {
    /**
     * Base content URI for MediaStore's album art; decode appends the album id to it.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    /** Art is decoded down to about this size (px), enough for the player. */
    private static final int MAX_SIZE = 800;

    private static ArtworkLoader instance;

    private final Context context;
    /**
     * The bound is in bytes, since sizeOf returns each bitmap's byte count: 8 MiB holds three
     * 800x800 bitmaps at 4 bytes per pixel (2,560,000 bytes each).
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The last key asked for each view: a slower, older load must not report over it. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();
    /**
     * Read once from Settings when the loader is built; later it changes only through the setter
     * or when reset makes a new loader.
     */
    private boolean letterPlaceholder;

    private ArtworkLoader(Context context) {
        this.context = context;
        letterPlaceholder = Settings.getInstance(context).letterPlaceholder();
    }

    public static synchronized ArtworkLoader getInstance(Context context) {
        // A call with a different application context builds a new loader, which starts with an
        // empty cache.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ArtworkLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /** Drops the loader and its cache; the next one takes the current accent and settings. */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Reports on the main thread: ready with the art and its palette swatch, empty when there is
     * no art, error when reading it failed.
     */
    public void load(final ImageView view, final String key, final ArtworkCallback callback) {
        if (key == null) {
            callback.onArtworkEmpty();
            return;
        }
        // Recorded before the task starts, so a later load for the same view overwrites it and
        // this task's result is then ignored.
        requests.put(view, key);
        new AsyncTask<Void, Void, Bitmap>() {
            private Palette.Swatch swatch;
            private boolean failed;

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // LruCache is thread-safe, so background tasks can share the cache.
                    Bitmap bitmap = cache.get(key);
                    if (bitmap == null) {
                        bitmap = decode(key);
                        // No art at all: failed stays false, so the callback reports empty rather
                        // than error.
                        if (bitmap == null) {
                            return null;
                        }
                        cache.put(key, bitmap);
                    }
                    // The palette is generated on every load, even when the bitmap came from the
                    // cache.
                    final Palette palette = Palette.from(bitmap).generate();
                    swatch = palette.getVibrantSwatch() != null ? palette.getVibrantSwatch() : palette.getDominantSwatch();
                    return bitmap;
                } catch (Exception e) {
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A superseded request ends here with no callback at all.
                if (!key.equals(requests.get(view))) {
                    return;
                }
                // Removed once answered, so the map only holds pending requests.
                requests.remove(view);
                if (bitmap != null) {
                    callback.onArtworkReady(bitmap, swatch);
                } else if (failed) {
                    callback.onArtworkError();
                } else {
                    callback.onArtworkEmpty();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Album keys are "album|albumId|songId|preferOnline|artist|album|path"; artist images are not kept here. */
    private Bitmap decode(String key) throws IOException {
        // The limit of 7 keeps any '|' in the last field inside it:
        // "album|12|345|false|A|B|/music/a|b.mp3" gives parts[6] = "/music/a|b.mp3".
        final String[] parts = key.split("\\|", 7);
        // Non-album keys and keys with fewer fields yield null, which load reports as empty.
        if (!"album".equals(parts[0]) || parts.length < 7) {
            return null;
        }
        byte[] picture = null;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(parts[6]);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            // Not a readable media file: try MediaStore's art below.
        } finally {
            // Released in finally whether or not reading the picture threw.
            retriever.release();
        }
        // A non-numeric album id throws NumberFormatException, a subclass of
        // IllegalArgumentException, so it also ends in null.
        if (picture == null) {
            try (InputStream in = context.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(ALBUM_ART, Long.parseLong(parts[1])))) {
                picture = readAll(in);
            } catch (FileNotFoundException | IllegalArgumentException | UnsupportedOperationException e) {
                return null;
            }
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only measures the picture and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        // The divisor is rounded down to a power of two by the decoder: 3000x2000 gives 3, so 2 is
        // used and the bitmap is 1500x1000, while a 700px picture keeps sample size 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        // Bytes that are not an image, including an empty stream, end here as an error rather than
        // as empty.
        if (bitmap == null) {
            throw new IOException("Undecodable art for " + key);
        }
        return bitmap;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        // Copies in 8 KiB chunks until read stops returning data.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** True when a missing art shows a letter tile rather than the placeholder image. */
    public boolean usesLetterPlaceholder() {
        return letterPlaceholder;
    }

    /**
     * Changes only the current loader; after reset the value is read from Settings again.
     */
    public void setLetterPlaceholder(boolean letterPlaceholder) {
        this.letterPlaceholder = letterPlaceholder;
    }

    /** A tile in the accent colour with the title's first letter. */
    public Drawable getDefaultDrawable(String title) {
        // A null or empty title gives a tile with no letter; the letter is uppercased in the
        // default locale.
        return new LetterDrawable(title == null || title.isEmpty() ? "" : title.substring(0, 1).toUpperCase(),
                ThemeManager.getInstance().getAccentColor());
    }

    /** The placeholder image; one image serves every size. */
    public int getPlaceholderResId(int size) {
        // The size argument is not used.
        return R.drawable.art_placeholder;
    }

    public interface ArtworkCallback {
        void onArtworkReady(Bitmap bitmap, Palette.Swatch swatch);

        void onArtworkError();

        void onArtworkEmpty();
    }

    /**
     * Fills its bounds with the given colour and centres one white letter on it.
     */
    private static final class LetterDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final String letter;
        private final int color;

        LetterDrawable(String letter, int color) {
            this.letter = letter;
            this.color = color;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            paint.setColor(color);
            canvas.drawRect(bounds, paint);
            paint.setColor(Color.WHITE);
            // The text is half the tile height: a 200px tile gets 100px text.
            paint.setTextSize(bounds.height() / 2f);
            // Ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline to centre the glyph vertically.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as opaque because the fill covers the whole bounds.
            return PixelFormat.OPAQUE;
        }
    }
}
