package us.syvitro.marine.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

import us.syvitro.loaders.BaseLoader;
import us.syvitro.marine.results.ArtworkResult;

/** Blurs the album art for the player background, as a fade from the blur shown now. */
public class BlurLoader extends BaseLoader<ArtworkResult> {
    /** The art is shrunk by this factor; drawn back at full size with filtering, it shows blurred. */
    private static final int SCALE = 16;

    private final Drawable currentBlur;
    private final Bitmap art;

    public BlurLoader(Context context, Drawable currentBlur, Bitmap art) {
        super(context);
        this.currentBlur = currentBlur;
        this.art = art;
    }

    @Override
    public ArtworkResult loadInBackground() {
        final ArtworkResult result = new ArtworkResult();
        if (art == null) {
            return result;
        }
        final Bitmap small = Bitmap.createScaledBitmap(art, Math.max(1, art.getWidth() / SCALE),
                Math.max(1, art.getHeight() / SCALE), true);
        final BitmapDrawable blurred = new BitmapDrawable(getContext().getResources(), small);
        blurred.setFilterBitmap(true);
        // Fade from the last blur itself, so that fades don't nest.
        Drawable from = currentBlur instanceof TransitionDrawable ? ((TransitionDrawable) currentBlur).getDrawable(1) : currentBlur;
        if (from == null) {
            from = new ColorDrawable(Color.TRANSPARENT);
        }
        result.drawable = new TransitionDrawable(new Drawable[]{from, blurred});
        result.drawable.setCrossFadeEnabled(true);
        return result;
    }
}
