/*
 * Two overloads create and show a toast at once, one from text and one from a string resource id.
 */
package us.syvitro.prefs;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts; a duration of 1 is Toast.LENGTH_LONG.
 */
public final class ToastUtils {

	private ToastUtils() {
	}

	public static void show(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void show(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
