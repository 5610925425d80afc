/*
 * Reads the four stored sound-effect levels in a background load that starts each time the loader
 * is started, without keeping any earlier result.
 */
package us.syvitro.marine.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import us.syvitro.marine.support.EqualizerDatabase;

/** Loads the stored sound-effect levels: bass boost, reverb position, virtualizer, loudness. */
public class EqualizerLoader extends AsyncTaskLoader<int[]> {

    public EqualizerLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Loads again on every start, so values saved since the last load are picked up.
        forceLoad();
    }

    @Override
    public int[] loadInBackground() {
        return EqualizerDatabase.getInstance(getContext()).getSoundEffectsValues();
    }
}
