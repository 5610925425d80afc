package us.syvitro.marine.utils;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.ToastUtils;

/**
 * Main-screen back handling: the screen closes on a second back press within two seconds.
 */
public final class ThemeController {

    private boolean active;

    public void attach(final Activity activity) {
        active = false;
    }

    /**
     * A collapsed panel starts the back sequence again.
     */
    public void onPanelCollapsed(final Activity activity) {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void release() {
        active = false;
    }

    public boolean handleBackPressed(final Activity activity, final Handler handler) {
        active = true;
        ToastUtils.show(activity, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                active = false;
            }
        }, 2000);
        return true;
    }
}
