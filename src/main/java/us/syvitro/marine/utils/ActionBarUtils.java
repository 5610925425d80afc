package us.syvitro.marine.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;

/**
 * Paints screen backgrounds and action bars with the current theme.
 */
public final class ActionBarUtils {

    private ActionBarUtils() {
    }

    /**
     * The theme drawable when the theme background is a drawable, else the given colour
     */
    public static void applyThemeBackground(final Context context, final View view, final int color) {
        if (ThemeMode.isDrawable()) {
            view.setBackgroundResource(Settings.getInstance(context).getBackgroundDrawable(context));
        } else {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Paints the screen background; the bar, when there is one, takes the primary colour.
     */
    public static void setupBackground(final AppCompatActivity activity, final ActionBar actionBar, final View background) {
        applyThemeBackground(activity, background, ThemeManager.getInstance().getBackgroundColor());
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor()));
        }
    }
}
