/*
 * Reads the theme_backgrounds array in a background load and wraps each entry in a ThemeItem. The
 * item whose drawable equals the stored background is marked selected, so a screen can show the
 * choices with the current one marked.
 */
package us.syvitro.marine.loaders;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.AsyncTaskLoader;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.List;

import us.syvitro.marine.models.ThemeItem;
import us.syvitro.prefs.Settings;

/**
 * Loads the background drawables the theme offers, marking the one in use.
 */
public final class ThemeLoader extends AsyncTaskLoader<List<ThemeItem>> {

    public ThemeLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Loads again on each start, so a background chosen since the last load is marked.
        forceLoad();
    }

    @Override
    public List<ThemeItem> loadInBackground() {
        final Context context = getContext();
        // An item is selected only when its resource id matches this exactly, so at most the
        // matching entries are marked.
        final int current = Settings.getInstance(context).getBackgroundDrawable(context);
        final TypedArray drawables = context.getResources().obtainTypedArray(R.array.theme_backgrounds);
        final List<ThemeItem> items = new ArrayList<>();
        for (int i = 0; i < drawables.length(); i++) {
            // An entry without a resource id falls back to R.drawable.alive.
            ThemeItem item = new ThemeItem(drawables.getResourceId(i, R.drawable.alive));
            item.setSelected(item.getBackgroundRes() == current);
            items.add(item);
        }
        // TypedArrays are pooled, so this one is recycled once all the resource ids have been
        // read.
        drawables.recycle();
        return items;
    }
}
