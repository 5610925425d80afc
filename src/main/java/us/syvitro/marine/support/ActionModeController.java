/*
 * Drives a contextual action mode from a selection count. updateSelection starts the mode on the
 * first selected item, finishes it when the count drops to zero and keeps its title showing the
 * count. The mode calls back into this controller, which builds a fixed menu and passes item
 * clicks and the end of the mode on to a SelectionListener.
 */
package us.syvitro.marine.support;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.ankit.musicplayer.xenon.R;

public final class ActionModeController implements ActionMode.Callback {

    /**
     * May be null; clicks are then reported as unhandled and the end of a mode is not signalled.
     */
    private SelectionListener listener;
    /**
     * The mode currently shown, or null; onDestroyActionMode clears it.
     */
    private ActionMode actionMode;

    public interface SelectionListener {
        void onSelectionCleared();

        boolean onMenuItemClicked(MenuItem menuItem);
    }

    public ActionModeController(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Each item's id is the same string resource as its title, so a listener matches clicks
        // against ids such as R.string.delete. "Add to queue" has order 0, and the other four
        // share order 1.
        menu.add(0, R.string.add_to_queue, 0, R.string.add_to_queue).setIcon(R.drawable.ic_add_to_queue_white_24dp);
        menu.add(0, R.string.add_to_playlist, 1, R.string.add_to_playlist).setIcon(R.drawable.ic_playlist_add_white_24dp);
        menu.add(0, R.string.play_next, 1, R.string.play_next).setIcon(R.drawable.ic_queue_play_next_white_24dp);
        menu.add(0, R.string.delete, 1, R.string.delete).setIcon(R.drawable.ic_delete_white_24dp);
        menu.add(0, R.string.select_all, 1, R.string.select_all).setIcon(R.drawable.ic_select_all_white_24dp);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Returns false when there is no listener, so the click counts as unhandled.
        return this.listener != null && this.listener.onMenuItemClicked(menuItem);
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        if (this.listener != null) {
            this.listener.onSelectionCleared();
        }
        // Clears the stored mode only if it is the one ending, so the end of an older mode can't
        // drop a newer one.
        if (mode == this.actionMode) {
            this.actionMode = null;
        }
    }

    /**
     * Unlike updateSelection, it never starts a mode; it can only finish or retitle one. Example:
     * a count of 3 sets a title formatted from no_of_selected with 3.
     */
    public final void updateSelectionTitle(Context context, int count) {
        boolean hasSelection;
        if (count > 0) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        if (!hasSelection && this.actionMode != null) {
            this.actionMode.finish();
        }
        if (this.actionMode != null) {
            this.actionMode.setTitle(context.getResources().getString(R.string.no_of_selected, new Object[]{Integer.valueOf(count)}));
        }
    }

    public final void updateSelection(AppCompatActivity activity, int count) {
        boolean hasSelection;
        if (count > 0) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        // Start the action mode on the first selection and end it when nothing is selected
        if (hasSelection && this.actionMode == null) {
            // This controller is the mode's callback, so the end of the mode clears the stored one.
            this.actionMode = activity.startSupportActionMode(this);
        } else if (!hasSelection && this.actionMode != null) {
            this.actionMode.finish();
        }
        if (this.actionMode != null) {
            this.actionMode.setTitle(activity.getResources().getString(R.string.no_of_selected, new Object[]{Integer.valueOf(count)}));
        }
    }

    public final void finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }
}
