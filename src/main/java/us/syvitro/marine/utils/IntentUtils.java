/*
 * Launches an intent and turns a missing handler into a short toast instead of a crash. Two
 * shortcuts use it, one for the equalizer screen and one for viewing a URL.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.marine.activities.EqualizerActivity;
import us.syvitro.prefs.ToastUtils;

/**
 * Starts activities, toasting a message when no app can handle the intent.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static void startActivitySafely(Context context, Intent intent, int errorMsg) {
        // Only ActivityNotFoundException is caught; any other exception from startActivity still
        // reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(context, errorMsg, Toast.LENGTH_SHORT);
        }
    }

    public static void openEqualizer(Activity activity) {
        startActivitySafely(activity, new Intent(activity, EqualizerActivity.class), R.string.no_app_found);
    }

    public static void openUrl(Context context, String url) {
        // Uri.parse does not validate the string; a URL that no app claims ends in the toast.
        startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), R.string.no_app_found);
    }
}
