/*
 * Uses setBackground from Jelly Bean on, where it was added, and the deprecated
 * setBackgroundDrawable below it; both set the same drawable.
 */
package us.syvitro.prefs;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background on every platform level.
 */
public final class ButtonTinter {

	private ButtonTinter() {
	}

	@SuppressWarnings("deprecation")
	public static void applyBackground(View view, Drawable background) {
		if (DeviceUtils.hasJellyBean()) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}
}
