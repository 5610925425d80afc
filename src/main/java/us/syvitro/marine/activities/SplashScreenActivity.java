/*
 * Shows a splash screen, then lets the user into the app only through a permission check. On first
 * install it stores the default primary and secondary themes and clears the first-install flag. It
 * then paints the background from the theme and shows the app's version name. One second later it
 * asks PermissionHelper to check, with this activity as the callback: a grant starts MainActivity
 * and a denial finishes. Results for request code 2 come back through onRequestPermissionsResult.
 */
package us.syvitro.marine.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ankit.musicplayer.xenon.R;
import com.crashlytics.android.Crashlytics;

import us.syvitro.activities.BaseActivity;
import us.syvitro.utils.AppConfig;
import us.syvitro.utils.PermissionHelper;
import us.syvitro.marine.utils.ThemeMode;
import us.syvitro.prefs.Settings;

public class SplashScreenActivity extends AppCompatActivity implements BaseActivity.PermissionCallback {
    /**
     * Holds the delayed permission check so onDestroy can cancel it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int first_time;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The flag defaults to true, so every launch counts as a first install until the flag is
        // written as false below.
        if (getSharedPreferences("new_pref", Context.MODE_PRIVATE).getBoolean("first_time_install", true)) {
            first_time = 1;
        } else {
            first_time = 0;
        }
        if (first_time != 0) {
            Settings.getInstance(this).setPrimaryTheme(Settings.DEFAULT_PRIMARY_THEME);
            Settings.getInstance(this).setSecondaryTheme(Settings.DEFAULT_SECONDARY_THEME);
            getSharedPreferences("new_pref", Context.MODE_PRIVATE).edit().putBoolean("first_time_install", false).apply();
        }
        try {
            View background = findViewById(R.id.background);
            // ThemeMode chooses between a drawable background and a plain color.
            if (ThemeMode.isDrawable()) {
                background.setBackgroundResource(Settings.getInstance(this).getBackgroundDrawable(this));
            } else {
                background.setBackgroundColor(Settings.getInstance(this).getBackgroundColor());
            }
        } catch (Exception e) {
            // Any failure while reading the theme is logged, and a fixed drawable is shown
            // instead.
            Crashlytics.logException(e);
            findViewById(R.id.background).setBackgroundResource(R.drawable.alive);
        }
        try {
            // If the package info can't be read, only the version label is left unset.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            ((TextView) findViewById(R.id.txt_app_ver)).setText(packageInfo.versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.handler = new Handler();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new PermissionHelper().checkPermissions(SplashScreenActivity.this, AppConfig.getInstance(SplashScreenActivity.this).getString("1"), Settings.getInstance(SplashScreenActivity.this).isPermissionDenied(), SplashScreenActivity.this);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending check so it can't start MainActivity after the splash is gone.
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onPermissionGranted() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public final void onPermissionDenied() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // 0 is PackageManager.PERMISSION_GRANTED, and only the first result is read. An empty
            // result counts as a denial. On a denial the check runs again with the denied flag set
            // to true, and the denial is recorded in Settings.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                new PermissionHelper().checkPermissions(this, AppConfig.getInstance(this).getString("1"), true, this);
                Settings.getInstance(this).setPermissionDenied();
                return;
            }
            onPermissionGranted();
        }
    }
}
