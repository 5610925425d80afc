package us.syvitro.common;

import com.ankit.musicplayer.xenon.R;

/**
 * Ids of the views that hold fragments.
 */
public final class ContainerIds {

    public static final int FRAGMENT_CONTAINER = R.id.container;

    private ContainerIds() {
    }
}
