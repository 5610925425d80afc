/*
 * Gives subclass screens a toolbar that serves as their action bar, and lets them colour that
 * toolbar and the status bar. initToolbar must run after the layout is set and before
 * setupActionBar or setToolbarColor, because both rely on the toolbar it installs.
 */
package us.syvitro.marine.activities;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ankit.musicplayer.xenon.R;

import us.syvitro.prefs.DeviceUtils;

/**
 * Activity with its own toolbar and coloured system bars.
 */
public abstract class BaseMusicActivity extends AppCompatActivity {

    private Toolbar toolbar;

    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    protected void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setStatusBarColor(int color) {
        // On releases before Lollipop the call is skipped and the status bar keeps its colour.
        if (DeviceUtils.hasLollipop()) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }
}
