package us.syvitro.marine.utils;

import android.app.Activity;
import android.view.View;

import us.syvitro.prefs.Settings;

/**
 * Applies the theme background and answers theme questions of the screens.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** A drawable background shows through, so tab strips stay transparent over it. */
    public static boolean isTransparent() {
        return ThemeMode.isDrawable();
    }

    public static void applyBackground(Activity activity, View view) {
        if (ThemeMode.isDrawable()) {
            view.setBackgroundResource(Settings.getInstance(activity).getBackgroundDrawable(activity));
        } else {
            view.setBackgroundColor(Settings.getInstance(activity).getBackgroundColor());
        }
    }

    /** Shortcuts are pinned from O on and installed by broadcast before, so always. */
    public static boolean isShortcutSupported() {
        return true;
    }
}
