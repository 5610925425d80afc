package us.syvitro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import us.syvitro.prefs.FragmentLauncher;

/**
 * Puts a fragment into the settings screen's container view.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static void showFragment(FragmentActivity activity, Fragment fragment) {
        FragmentLauncher.show(activity, fragment);
    }
}
