package us.syvitro.resources;

import com.ankit.musicplayer.xenon.R;

/**
 * Tab colour ids. Each field points at the colour resource of its own name.
 */
public final class Colors {

    public static final int n = R.color.n;
    public static final int m = R.color.m;
    public static final int r = R.color.r;
    public static final int q = R.color.q;
    public static final int p = R.color.p;
    public static final int o = R.color.o;
    public static final int l = R.color.l;
    public static final int k = R.color.k;
    public static final int z = R.color.z;
    public static final int y = R.color.y;
    public static final int x = R.color.x;
    public static final int w = R.color.w;

    private Colors() {
    }
}
