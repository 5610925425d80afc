package us.syvitro.resources;

import com.ankit.musicplayer.xenon.R;

/**
 * String ids of tab titles, messages and dialogs. Each opaque field points at the resource of
 * its own name.
 */
public final class DialogStrings {

    public static final int H = R.string.H;
    public static final int b = R.string.b;
    public static final int d = R.string.d;
    public static final int m = R.string.m;
    public static final int x = R.string.x;
    public static final int G = R.string.G;
    public static final int l = R.string.l;
    public static final int p = R.string.p;
    /** Format taking the song title. */
    public static final int a = R.string.a;
    /** Format taking the folder path. */
    public static final int u = R.string.u;

    public static final int TITLE = R.string.app_name;
    public static final int POSITIVE = android.R.string.ok;

    private DialogStrings() {
    }
}
