package us.syvitro.listeners;

import android.support.v7.widget.RecyclerView;

/** Reports when the user starts dragging a list and when it comes to rest. */
public abstract class ScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onScrollStarted();

    public abstract void onScrollStopped();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            onScrollStarted();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            onScrollStopped();
        }
    }
}
