/*
 * Writes values into the default SharedPreferences, the store the preference screens use, and
 * checks what Settings returns for each, including string list values read back as numbers. A
 * second test sets colours and background choices through Settings and checks that the
 * ThemeManager singleton and ThemeMode reflect them without any further call.
 */
package us.syvitro.prefs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.preference.PreferenceManager;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.syvitro.TestHost;
import us.syvitro.marine.utils.ThemeMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Settings reads the store the preference screens write, and the theme follows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Lists write Strings, checkboxes booleans, the threshold dialogs floats. */
    @Test
    public void screenValuesAreWhatSettingsReturns() {
        SharedPreferences screens = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
        Settings settings = Settings.getInstance(TestHost.app());
        // Settings holds the very same SharedPreferences object, so values committed through the
        // screens' store are seen without a reload.
        assertSame(screens, settings.getPreferences());
        // isPro is false before the "proversion" key has been stored.
        assertFalse(settings.isPro());

        screens.edit().putString("single_tap", "not a number").putString("double_tap", "6")
                .putString("cross_fade_duration", "3000").putString("default_page", "2")
                .putString("playlist_layout", "2").putString("single_press", "1")
                .putBoolean("show_eq", true).putBoolean("use_global_stream", false)
                .putBoolean("proversion", true).putFloat("shake_threshold", 4f).commit();
        // single_tap holds text that is no number and getTapAction(0) still returns 1, while
        // getTapAction(1) parses double_tap's "6".
        assertEquals(1, settings.getTapAction(0));
        assertEquals(6, settings.getTapAction(1));
        assertEquals(3000, settings.getCrossFadeDuration());
        assertEquals(2, settings.getDefaultPage());
        // The list value "2" comes back as the int 2.
        assertEquals(2, settings.getPlaylistLayout("pluto"));
        assertEquals(1, settings.getSinglePressValue());
        assertTrue(settings.showEq());
        assertFalse(settings.useGlobalStream());
        assertTrue(settings.isPro());
        assertEquals(4f, settings.getShakeThreshold(), 0f);
    }

    /** A colour pick and a background pick reach ThemeManager and the theme background. */
    @Test
    public void themeFollowsPicks() {
        Settings settings = Settings.getInstance(TestHost.app());
        ThemeManager theme = ThemeManager.getInstance();
        // Before any pick the primary colour is Settings.DEFAULT_PRIMARY_THEME, no custom theme is
        // set and ThemeMode reports no drawable background.
        assertEquals(Settings.DEFAULT_PRIMARY_THEME, theme.getPrimaryColor());
        assertFalse(theme.customTheme);
        assertFalse(ThemeMode.isDrawable());

        settings.setPrimaryTheme(Color.BLUE);
        settings.setSecondaryTheme(Color.GREEN);
        // Background position 0 and base theme "1" are what make isDark, ThemeMode.isDrawable and
        // the R.drawable.alive background hold below.
        settings.putInt("theme_background_pos", 0);
        settings.putString("base_theme", "1");
        assertEquals(Color.BLUE, theme.getPrimaryColor());
        // The background colour follows the primary pick, so both read BLUE.
        assertEquals(Color.BLUE, theme.getBackgroundColor());
        assertEquals(Color.GREEN, theme.getAccentColor());
        assertTrue(theme.customTheme);
        assertTrue(theme.isDark);
        assertTrue(ThemeMode.isDrawable());
        assertEquals(R.drawable.alive, settings.getBackgroundDrawable(TestHost.app()));
    }
}
