/*
 * Hosts the app's main screen: it builds the light or dark layout, a navigation drawer and a
 * sliding player panel, then shows a start fragment. Theme, accent and background changes arrive
 * as local broadcasts on an inner receiver that is registered in onCreate and unregistered in
 * onDestroy. Each change recolors the screen, copies the new values from Settings into the
 * playback service's prefs and broadcasts "player.refresh". The Back key collapses the panel
 * first, then closes the drawer, and only then hands off to the ThemeController.
 */
package us.syvitro.marine.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

import com.ankit.musicplayer.xenon.R;

import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import us.syvitro.activities.BaseActivity;
import us.syvitro.marine.artwork.ArtworkLoader;
import us.syvitro.marine.fragments.EqualizerFragment;
import us.syvitro.marine.fragments.HelpFragment;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.NowPlayingFragment;
import us.syvitro.marine.service.HeadphoneService;
import us.syvitro.marine.utils.ActionBarUtils;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.marine.utils.ThemeController;
import us.syvitro.prefs.AppLauncher;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.FragmentLauncher;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.prefs.ToastUtils;
import us.syvitro.utils.PermissionHelper;

public class MainActivity extends PlayQueueActivity implements BaseActivity.OnSplashListener
{
    /**
     * Holds the view with the id background from whichever layout was inflated; setBackgroundTheme
     * later replaces its drawable.
     */
    private View screenBackground;
    /**
     * Stays null until onBackPressed reaches the ThemeController branch, so onDestroy must check
     * it before clearing its callbacks.
     */
    private Handler handler;

    /**
     * Created and registered at the end of onCreate; it must be unregistered in onDestroy so the
     * broadcast manager drops its reference to this activity.
     */
    private MainActivity.ThemeChangeReceiver themeReceiver;
    /**
     * Attached in onCreate before the first applyTheme call; later it is told when the panel
     * collapses and when Back is pressed.
     */
    private ThemeController themeController;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);

        // The layout must be set before screenBackground and the toolbar are looked up, because
        // both views come from whichever layout is inflated here.
        if (isDarkTheme())
            setContentView(R.layout.activity_main_dark);
        else
            setContentView(R.layout.activity_main);

        screenBackground = findViewById(R.id.background);
        ActionBarUtils.setupBackground(this, getSupportActionBar(), screenBackground);

        setupToolbar();
        // The status bar is translucent from KitKat on and covers the top of the content, so the
        // toolbar starts below it, as the player panel's spacer does.
        if (DeviceUtils.hasKitKat())
            ((View) findViewById(R.id.toolbar).getParent()).setPadding(0, DeviceUtils.getStatusBarHeight(this), 0, 0);

        themeController = new ThemeController();
        themeController.attach(this);
        // Reads the current theme from the ThemeManager singleton, so the screen starts in the
        // saved theme rather than the layout's defaults.
        applyTheme(ThemeManager.getInstance().getTheme());

        FragmentLauncher.show(this, pickStartFragment());

        setupSlidingPanel();

        // These eleven icons go to setupNavigationDrawer together with the drawer_array titles. The headset
        // icon appears twice, first and sixth.
        int[] iconsId = new int[] {
                R.drawable.ic_headset_white_24dp,
                R.drawable.ic_drawer_library,
                R.drawable.ic_audiotrack_white_24dp,
                R.drawable.ic_settings_light,
                R.drawable.equalizer_light,
                R.drawable.ic_headset_white_24dp,
                R.drawable.ic_timer_white,
                R.drawable.ic_share_white,
                R.drawable.ic_menu_star,
                R.drawable.ic_feedback_white_24dp,
                R.drawable.ic_menu_help
        };

        setupNavigationDrawer(iconsId, getResources().getStringArray(R.array.drawer_array));
        initViews();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Opens the player panel when the launching intent has notify set to true; without that
        // extra the flag defaults to false.
        expandPanelIfPlaying(getIntent().getBooleanExtra("notify", false));
        PermissionHelper.checkPermissions(this);
        // Starts EqualizerPresetTask with this activity; it is started on each onCreate.
        new EqualizerPresetTask(this).execute();
        // Starts HeadphoneService only when the start-on-connect setting is on; otherwise no
        // service is started here.
        if (Settings.getInstance(this).startOnConnect())
            startService(new Intent(this, HeadphoneService.class));

        themeReceiver = new ThemeChangeReceiver();
        // One filter covers all three theme actions; ThemeChangeReceiver tells them apart by the
        // action string.
        IntentFilter filter = new IntentFilter("theme_color_changed");
        filter.addAction("accent_color_changed");
        filter.addAction("theme_background_changed");
        LocalBroadcastManager.getInstance(this).registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onClick(View button)
    {
        // The back arrow only collapses a fully EXPANDED panel, and the ThemeController is told
        // only in that case; clicks on any other view go to the superclass.
        if (button.getId() == R.id.back_arrow)
        {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED)
            {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
                themeController.onPanelCollapsed(this);
            }
        }
        else
            super.onClick(button);
    }

    @Override
    public final void refreshPlayer()
    {
        // Broadcasts the refresh action first and then updates the now playing views in this
        // activity.
        sendBroadcast(new Intent("MusicServicecom.example.musicplayer.xenon.REFRESH"));
        refreshNowPlaying();
    }

    @Override
    public final void requestRecreate()
    {
       // Only sets the inherited flag; the activity is not recreated in this method.
       recreatePending = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters before super.onDestroy so that no theme broadcast reaches an activity that
        // is being torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        refreshNowPlaying();
        // Reads the notify extra through getIntent(), as onCreate does.
        expandPanelIfPlaying(getIntent().getBooleanExtra("notify", false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    // picks the library or the now playing fragment at random
    private static EqualizerFragment pickStartFragment()
    {
        // Both fragments are built on every call and one is discarded; each is held as an
        // EqualizerFragment, so both types must extend it.
        EqualizerFragment library = new LibraryFragment();
        EqualizerFragment nowplaying = new NowPlayingFragment();
        Random random = new Random();
        boolean showNowPlaying;

        // nextInt(10) returns 0 to 9; the five odd values select now playing and the five even
        // ones select the library, so each has an even chance, e.g. 7 gives now playing and 4
        // gives the library.
        switch (random.nextInt(10))
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 9:
                showNowPlaying = true;
                break;
            default:
                showNowPlaying = false;
                break;
        }

        EqualizerFragment startFragment;

        if (showNowPlaying)
            startFragment = nowplaying;
        else
            startFragment = library;
        return startFragment;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Takes a drawable resource id. The same id is used for the player tint and the background
     * view.
     */
    public final void setBackgroundTheme(int drawableRes)
    {
        // The tint is applied before the background is swapped, and the player is told to refresh
        // only after both changes are in place.
        applyPlayerTint(drawableRes);
        screenBackground.setBackgroundResource(drawableRes);
        sendBroadcast(new Intent("player.refresh"));
    }

    @Override
    public final void onThemeChanged(int color)
    {
        setThemeColor(color);
        tintStatusBar(color);
        // The stored values come from Settings, not from the color argument, so Settings must
        // already hold the new theme color and position.
        EffectsUtils.setPref(getService(), "theme_color_new", Settings.getInstance(this).getThemeColor());
        EffectsUtils.setPref(getService(), "theme_color_position", Settings.getInstance(this).getThemeColorPosition());
        updateDrawerState();
        sendBroadcast(new Intent("player.refresh"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshNowPlaying();
    }

    @Override
    public void onBackPressed()
    {
        // The panel is checked before the drawer, so with both open the first Back collapses only
        // the panel; the null check covers Back before the panel is set up.
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED))
        {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
            return;
        }

        if (isDrawerOpen())
        {
            closeDrawer();
            return;
        }

        // When the controller is active it is released and the activity finishes at once, without
        // a handler.
        if (themeController.isActive())
        {
            themeController.release();
            finish();
        }
        else
        {
            // A new handler is made on each Back press that reaches this branch; onDestroy clears
            // the most recent one. If handleBackPressed returns false, the activity finishes at
            // once.
            handler = new Handler();

            if (!themeController.handleBackPressed(this, handler))
                finish();
        }
    }

    @Override
    public final void onDrawerItemSelected(int menuItem)
    {
        // Items are numbered from 1 to 11; a number outside that range does nothing.
        switch (menuItem)
        {
            case 1:
                // A queue of size 0 shows a toast instead; a HIDDEN panel has to be shown before
                // it can be expanded.
                if (EffectsUtils.getQueueSize(getService()) > 0)
                {
                    if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.HIDDEN)
                        showPanel();
                    expandPanel();
                }
                else
                    ToastUtils.show(this, R.string.nothing_is_playing_or_queued_play_songs_to_see_this, Toast.LENGTH_LONG);
                break;
            case 2:
                FragmentLauncher.show(this, pickStartFragment());
                break;
            case 3:
                // While permission is denied, Help is not shown; permissions are requested again
                // and the drawer section is opened.
                if (!Settings.getInstance(this).isPermissionDenied())
                    FragmentLauncher.show(this, new HelpFragment());
                else
                {
                    PermissionHelper.requestPermissions(this);
                    openDrawerSection();
                }
                break;
            case 4:
                Intent settings = new Intent(this, SettingsActivity.class);
                IntentUtils.startActivitySafely(this, settings, R.string.no_app_found);
                break;
            case 5:
                IntentUtils.openEqualizer(this);
                break;
            case 6:
                // When the "proversion" preference is true, only a toast is shown; otherwise the
                // market page for the package named in pro_package_name is opened.
                if (Settings.getInstance(this).getBoolean("proversion", false))
                    Toast.makeText(this, R.string.appturbo_popup, Toast.LENGTH_LONG).show();
                else
                {
                    Intent pro = new Intent("android.intent.action.VIEW");
                    pro.setData(Uri.parse("market://details?id=" + getString(R.string.pro_package_name)));
                    IntentUtils.startActivitySafely(this, pro, R.string.no_app_found);
                }
                break;
            case 7:
                showSleepTimerDialog();
                break;
            case 8:
                String packagename = getPackageName();
                String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                // Builds the share text from this app's label and its own package name, so the
                // links follow whichever package is installed.
                String share = "Recommend you download this app named "+appName+" from link:https://play.google.com/store/apps/details?id=" + packagename + " or Google play link:market://details?id=" + packagename;
                Intent share_intent = new Intent("android.intent.action.SEND");
                share_intent.setType("text/plain");
                share_intent.putExtra("android.intent.extra.TEXT", share);
                // The send intent is wrapped in a chooser with the share_via title;
                // startActivitySafely is given no_app_found for when nothing can handle it.
                IntentUtils.startActivitySafely(this, Intent.createChooser(share_intent, getResources().getString(R.string.share_via)), R.string.no_app_found);
                break;
            case 9:
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                break;
            case 10:
                AppLauncher.sendEmail(this, "", "feedback@mail.example", getString(R.string.app_name));
                break;
            case 11:
                Intent excluded = new Intent(this, ExcludedPathActivity.class);
                // Passes type 2 as an int extra to ExcludedPathActivity.
                excluded.putExtra("type", 2);
                IntentUtils.startActivitySafely(this, excluded, R.string.no_app_found);
                break;
        }
    }

    /**
     * Runs on the main thread through the local broadcast manager and calls the outer activity's
     * methods directly.
     */
    private final class ThemeChangeReceiver extends BroadcastReceiver
    {
        private ThemeChangeReceiver()
        {
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("theme_color_changed".equals(action))
            {
                // Opaque red is used when the broadcast has no "color" extra.
                int color = intent.getIntExtra("color", Color.RED);
                onThemeChanged(color);
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

                if ((fragment != null) && (fragment instanceof EqualizerFragment))
                    ((EqualizerFragment) fragment).onThemeColorChanged();
            }
            else if ("theme_background_changed".equals(action))
            {
                // This action reuses the "color" extra as a drawable resource id, not a color, and
                // falls back to R.drawable.alive when it is missing.
                int background = intent.getIntExtra("color", R.drawable.alive);
                setBackgroundTheme(background);
            }
            else if ("accent_color_changed".equals(action))
            {
                // The accent value from the intent goes only to the EqualizerFragment; the service
                // prefs are copied from Settings instead.
                int accentColor = intent.getIntExtra("color", Color.RED);
                refreshTheme();
                EffectsUtils.setPref(getService(), "accent_color", Settings.getInstance(MainActivity.this).getAccentColor());
                EffectsUtils.setPref(getService(), "accent_color_position", Settings.getInstance(MainActivity.this).getAccentColorPosition());
                // ArtworkLoader is initialised with this activity and then reset before the drawer
                // and player are refreshed.
                ArtworkLoader.init(MainActivity.this);
                ArtworkLoader.reset();
                refreshDrawer();
                sendBroadcast(new Intent("player.refresh"));
                // Only the fragment now in the container is notified; it is an EqualizerFragment
                // or a HelpFragment, each with its own callback, and any other type is skipped.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

                if (fragment != null)
                {
                    if ((fragment instanceof EqualizerFragment))
                        ((EqualizerFragment) fragment).onAccentColorChanged(accentColor);
                    else if ((fragment instanceof HelpFragment))
                        ((HelpFragment) fragment).updateAccentColor();
                }
            }
        }
    }
}
