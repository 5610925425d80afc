/*
 * Replaces whatever fragment sits in R.id.container with the given one; commit only schedules the
 * transaction, so it takes effect later.
 */
package us.syvitro.prefs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ankit.musicplayer.xenon.R;

/**
 * Puts a fragment into the activity's container view.
 */
public final class FragmentLauncher {

	private FragmentLauncher() {
	}

	public static void show(FragmentActivity activity, Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}
}
