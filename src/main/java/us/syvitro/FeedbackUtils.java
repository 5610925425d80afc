/*
 * Builds and shows a two-button dialog. The positive button asks IntentUtils.startActivitySafely
 * to open this app's store page, passing R.string.no_app_found for the case where it cannot. The
 * negative button hands devEmail and the app name to AppLauncher.sendEmail.
 */
package us.syvitro;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.prefs.AppLauncher;

/**
 * Asks the user to rate the app on its store page, or to mail feedback instead.
 */
public final class FeedbackUtils {

    /**
     * Only static helpers; no instances.
     */
    private FeedbackUtils() {
    }

    public static void rateApp(final Activity activity, final String devEmail) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        IntentUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())), R.string.no_app_found);
                    }
                })
                .setNegativeButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppLauncher.sendEmail(activity, "", devEmail, activity.getString(R.string.app_name));
                    }
                })
                .show();
    }
}
