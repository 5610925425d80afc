/*
 * Builds intents that reach other apps and passes each to IntentUtils.startActivitySafely together
 * with R.string.no_app_found.
 */
package us.syvitro.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.marine.utils.IntentUtils;

/**
 * Starts other apps: mail, an installed app, or its store page.
 */
public final class AppLauncher {

	private AppLauncher() {
	}

	public static void sendEmail(Activity activity, String body, String address, String subject) {
		// ACTION_SENDTO with a mailto: URI matches only apps that handle mail; the chooser uses
		// the subject as its title.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		IntentUtils.startActivitySafely(activity, Intent.createChooser(intent, subject), R.string.no_app_found);
	}

	/** Opens the app if it is installed, else its store page. */
	public static void launchApp(Context context, String pkg) {
		// Null when no app has that package or it has no launcher activity, and then the store
		// page is opened instead.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			intent = storePage(pkg);
		}
		IntentUtils.startActivitySafely(context, intent, R.string.no_app_found);
	}

	/**
	 * Opens the store page for proPackage even when that app is installed.
	 */
	public static void BackgroundThemes(Context context, String proPackage) {
		IntentUtils.startActivitySafely(context, storePage(proPackage), R.string.no_app_found);
	}

	private static Intent storePage(String pkg) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
	}
}
