/*
 * Keeps its own copy of the queue items and builds one ImageView page per item, loading the art by
 * key through ArtworkLoader. Each change to the list calls notifyDataSetChanged, and because
 * getItemPosition answers POSITION_NONE, all pages are then rebuilt in the current order. Touches
 * on a page become calls on OnArtGestureListener.
 */
package us.syvitro.marine.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.gestures.SwipeTouchListener;
import us.syvitro.model.Song;
import us.syvitro.prefs.FormatUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.marine.artwork.ArtworkLoader;

/**
 * The player's album-art pager: one art page per queue item, reporting taps and vertical swipes.
 */
public class AlbumArtPagerAdapter extends PagerAdapter {

    public interface OnArtGestureListener {
        /**
         * direction is 2 for a swipe from top to bottom and 3 for one from bottom to top
         */
        boolean onSwipe(int direction);

        boolean onDoubleTap();

        boolean onSingleTap();
    }

    private final Context context;
    private final OnArtGestureListener listener;
    /**
     * A copy of the caller's list, so changes must go through setItems, moveItem or removeItem.
     * Object lets it hold songs or other items whose string form serves as the art key.
     */
    private final List<Object> items = new ArrayList<>();

    public AlbumArtPagerAdapter(final Context context, final List<?> items, final OnArtGestureListener listener) {
        this.context = context;
        this.listener = listener;
        this.items.addAll(items);
    }

    public void setItems(final List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void moveItem(final int from, final int to) {
        // Removes the item, then inserts it: with [A, B, C, D], moveItem(0, 2) gives [B, C, A, D].
        // An index out of range throws IndexOutOfBoundsException.
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    public void removeItem(final int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // The page view itself is the object that instantiateItem returns.
        return view == object;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Pages are cheap; rebuilding them keeps the art in the queue's order after a change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The listener's return values are ignored. Swipes down and up map to directions 2 and 3,
        // as documented on onSwipe.
        page.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onTap() {
                listener.onSingleTap();
            }

            @Override
            public void onDoubleTap() {
                listener.onDoubleTap();
            }

            @Override
            public void onSwipeDown() {
                listener.onSwipe(2);
            }

            @Override
            public void onSwipeUp() {
                listener.onSwipe(3);
            }
        });
        final Object item = items.get(position);
        final String key;
        if (item instanceof Song) {
            final Song song = (Song) item;
            // For a Song the key combines the online preference with the album id, artist, album,
            // path and song id. Any other item uses String.valueOf, so a null item gives "null".
            key = FormatUtils.getAlbumKey(Settings.getInstance(context).preferOnline(), song.getAlbumId(), song.getArtist(),
                    song.getAlbum(), song.getPath(), song.getId());
        } else {
            key = String.valueOf(item);
        }
        ArtworkLoader.getInstance(context).load(page, key, new ArtworkLoader.ArtworkCallback() {
            @Override
            public void onArtworkReady(final Bitmap bitmap, final Palette.Swatch swatch) {
                page.setImageBitmap(bitmap);
            }

            @Override
            public void onArtworkError() {
                // Errors and empty results both fall back to the same placeholder.
                page.setImageResource(ArtworkLoader.getInstance(context).getPlaceholderResId(2));
            }

            @Override
            public void onArtworkEmpty() {
                page.setImageResource(ArtworkLoader.getInstance(context).getPlaceholderResId(2));
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((View) object);
    }
}
