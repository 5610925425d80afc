/*
 * Wraps SDK_INT comparisons behind named checks, several of which name a feature and just return a
 * level check, plus resource-based screen queries, a pressed-state selector and an integer parser
 * with a default.
 */
package us.syvitro.prefs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * Platform level and screen checks, and small view helpers.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasJellyBeanMr1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isLegacyPlatform() {
		return !hasLollipop();
	}

	public static boolean supportsElevation() {
		return hasLollipop();
	}

	public static boolean supportsGapless() {
		return hasJellyBean();
	}

	public static boolean supportsLetterPlaceholder() {
		return hasJellyBeanMr1();
	}

	/**
	 * A background that shows the colour only while pressed.
	 */
	public static Drawable createSelectorDrawable(int pressedColor) {
		// States are matched in the order they are added, so the pressed state must come first.
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
		// The empty state set matches any state, so it is the transparent fallback.
		selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		return selector;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks the dimension up by name in the framework's resources; id 0 means not found and
		// gives a height of 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits; large and xlarge both pass the >= test.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Returns defValue for null too, since parseInt throws NumberFormatException on null; "12"
	 * gives 12, while "abc" or "1.5" gives defValue.
	 */
	public static int parseOrDefault(String value, int defValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
