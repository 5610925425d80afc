/*
 * Tests the splash screen: the theme colours it seeds on first start, the permission check it runs
 * one second later, and what follows a grant or a denial. A permission named under key "1" in the
 * "app_config" preferences makes the gate request it with code 2. Each outcome is then driven by
 * calling onRequestPermissionsResult directly. The last test checks PermissionHelper, which asks
 * for storage read access only while it is not granted.
 */
package us.syvitro.marine.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.ankit.musicplayer.xenon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import us.syvitro.TestHost;
import us.syvitro.prefs.Settings;
import us.syvitro.utils.PermissionHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start gate: theme seeding, the permission check after one second, and its outcomes. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /** Not a real permission: it only gives the gate something to ask for. */
    private static final String GATE = "us.syvitro.test.permission.GATE";

    private static SplashScreenActivity start() {
        // setup takes the activity through create, start and resume, so the seeding and the
        // one-second timer are already in place.
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private static void waitOneSecond() {
        // Advances the main looper's clock by one second, running the gate's delayed check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertStarted(Class<?> expected, SplashScreenActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstRunSeedsThemesOnceAndOpensMain() {
        SplashScreenActivity splash = start();
        Settings settings = Settings.getInstance(splash);
        // First start writes the theme colour key along with the default colours.
        assertTrue(settings.getPreferences().contains("theme_color_new"));
        assertEquals(Settings.DEFAULT_SECONDARY_THEME, settings.getAccentColor());
        assertEquals(Settings.DEFAULT_PRIMARY_THEME,
                ((ColorDrawable) splash.findViewById(R.id.background).getBackground()).getColor());
        // Nothing to ask for: after one second the gate opens MainActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        waitOneSecond();
        assertStarted(MainActivity.class, splash);
        assertTrue(splash.isFinishing());

        // A later start keeps the colours the user picked.
        settings.setPrimaryTheme(Color.BLUE);
        // A second start finds the key and seeds nothing, so the chosen blue stays and colours the
        // background.
        SplashScreenActivity again = start();
        assertEquals(Color.BLUE, settings.getThemeColor());
        assertEquals(Color.BLUE, ((ColorDrawable) again.findViewById(R.id.background).getBackground()).getColor());
    }

    @Test
    public void deniedRequestStoresFlagAndFinishes() {
        // Names the gate permission under key "1", so after one second the splash requests it
        // instead of opening MainActivity.
        TestHost.app().getSharedPreferences("app_config", 0).edit().putString("1", GATE).commit();
        SplashScreenActivity splash = start();
        waitOneSecond();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{GATE}, request.requestedPermissions);
        assertFalse(splash.isFinishing());
        // Clears anything started so far, so the null check below covers only what follows the
        // denial.
        shadowOf(splash).clearNextStartedActivities();

        // Simulates the user's answer with the same code and permission the request used.
        splash.onRequestPermissionsResult(2, new String[]{GATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial stores a flag in Settings, toasts, and finishes without opening MainActivity.
        assertTrue(Settings.getInstance(splash).isPermissionDenied());
        assertEquals(splash.getString(R.string.permission_needed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void grantedRequestOpensMain() {
        TestHost.app().getSharedPreferences("app_config", 0).edit().putString("1", GATE).commit();
        SplashScreenActivity splash = start();
        waitOneSecond();
        splash.onRequestPermissionsResult(2, new String[]{GATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertStarted(MainActivity.class, splash);
        // A grant leaves the denied flag unset.
        assertFalse(Settings.getInstance(splash).isPermissionDenied());
    }

    /** MainActivity's own check asks for storage access until it is granted. */
    @Test
    public void storageCheckAsksUntilGranted() {
        SplashScreenActivity host = start();
        // Storage read access is not granted yet, so the check requests it with code 2.
        PermissionHelper.checkPermissions(host);
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        SplashScreenActivity granted = start();
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionHelper.checkPermissions(granted);
        // Once the app holds the permission, the check makes no request.
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }
}
