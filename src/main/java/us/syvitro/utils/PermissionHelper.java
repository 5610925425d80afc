package us.syvitro.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.activities.BaseActivity;
import us.syvitro.prefs.ToastUtils;

/**
 * Runtime permission checks; every request uses request code 2.
 */
public final class PermissionHelper {

    private static final int REQUEST_CODE = 2;

    /**
     * Granted, or no permission to ask for: onPermissionGranted. After a refusal it explains and
     * calls onPermissionDenied. Otherwise it asks; the result comes to the activity.
     */
    public void checkPermissions(Activity activity, String permission, boolean previouslyDenied,
                                 BaseActivity.PermissionCallback callback) {
        boolean none = permission == null || permission.isEmpty();
        if ((none && !previouslyDenied) || (!none && ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED)) {
            callback.onPermissionGranted();
        } else if (previouslyDenied) {
            ToastUtils.show(activity, R.string.permission_needed, Toast.LENGTH_LONG);
            callback.onPermissionDenied();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
        }
    }

    /** Asks for storage access unless it is granted. */
    public static void checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(activity);
        }
    }

    public static void requestPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
    }
}
