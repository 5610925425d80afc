package us.syvitro.activities;

/**
 * Holds the callbacks that activities implement for the splash and permission flows.
 */
public final class BaseActivity {

    private BaseActivity() {
    }

    public interface OnSplashListener {
        void refreshPlayer();

        void requestRecreate();
    }

    /**
     * Called by PermissionHelper once the permission check has an outcome.
     */
    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
