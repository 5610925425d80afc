package us.syvitro.marine.results;

import android.graphics.drawable.TransitionDrawable;

/** BlurLoader's result: the fade from the old blurred background to the new one. */
public class ArtworkResult {
    public TransitionDrawable drawable;
}
