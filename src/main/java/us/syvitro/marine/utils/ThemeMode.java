package us.syvitro.marine.utils;

import us.syvitro.prefs.ThemeManager;

/**
 * Tells whether the theme background is a drawable or a colour.
 */
public final class ThemeMode {

    private ThemeMode() {
    }

    public static boolean isDrawable() {
        return ThemeManager.getInstance().hasDrawableBackground();
    }
}
