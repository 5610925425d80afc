package us.syvitro.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;

/**
 * Shows menus and dialogs only while their activity is alive.
 */
public final class DialogHelper {

	private DialogHelper() {
	}

	/**
	 * Shows the popup. False when the activity is finishing, so callers skip their listener.
	 */
	public static boolean showMenu(Activity activity, PopupMenu popup) {
		if (activity.isFinishing()) {
			return false;
		}
		popup.show();
		return true;
	}

	public static void showDialog(FragmentActivity activity, DialogFragment dialog, String tag) {
		if (!activity.isFinishing()) {
			dialog.show(activity.getSupportFragmentManager(), tag);
		}
	}

	public static void showDialog(Activity activity, Dialog dialog) {
		if (!activity.isFinishing()) {
			dialog.show();
		}
	}
}
