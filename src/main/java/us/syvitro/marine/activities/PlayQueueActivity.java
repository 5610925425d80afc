/*
 * Drives the now-playing screen for a bound IMusicService. The screen has a sliding panel with a
 * mini player, an album art pager, a reorderable queue list, lyrics, rating, volume and a seek
 * slider, and it reaches the service mostly through EffectsUtils helpers. The service connection,
 * PlaybackStatusReceiver broadcasts and shared-preference changes all lead into the same refresh
 * methods (updatePanelState, updateTrackInfo, refreshQueue, updatePlayPauseButtons), which read
 * the service and repaint the views. A ProgressHandler message loop polls the position at the rate
 * updateProgress computes, and support loaders with fixed ids fetch the queue, lyrics, rating and
 * blurred art. A subclass must call initViews and setupSlidingPanel before the service connects,
 * since the refreshes use those fields without null checks; onDestroy removes the listeners that
 * onCreate registers.
 */
package us.syvitro.marine.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;
import com.crashlytics.android.Crashlytics;
import com.gc.materialdesign.views.Slider;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.apps.Views.RepeatingImageButton;
import us.syvitro.FeedbackUtils;
import us.syvitro.gestures.SwipeTouchListener;
import us.syvitro.listeners.TrackMenuListener;
import us.syvitro.model.Song;
import us.syvitro.util.AudioInfoFormatter;
import us.syvitro.prefs.ButtonTinter;
import us.syvitro.prefs.DeviceUtils;
import us.syvitro.prefs.DialogHelper;
import us.syvitro.prefs.FormatUtils;
import us.syvitro.prefs.FragmentLauncher;
import us.syvitro.prefs.ImageCacheManager;
import us.syvitro.utils.MusicUtils;
import us.syvitro.prefs.Settings;
import us.syvitro.prefs.ThemeManager;
import us.syvitro.prefs.ToastUtils;
import us.syvitro.marine.adapters.AlbumArtPagerAdapter;
import us.syvitro.marine.adapters.TrackAdapter;
import us.syvitro.marine.artwork.ArtworkLoader;
import us.syvitro.marine.support.EqualizerDatabase;
import us.syvitro.marine.dialog.DurationPickerDialog;
import us.syvitro.marine.dialog.SleepTimerDialog;
import us.syvitro.marine.dialog.TimeDurationPicker;
import us.syvitro.marine.dialog.TimerOffDialog;
import us.syvitro.marine.fragments.FolderFragment;
import us.syvitro.marine.fragments.LibraryFragment;
import us.syvitro.marine.fragments.NavigationDrawerFragment;
import us.syvitro.marine.loaders.BlurLoader;
import us.syvitro.marine.loaders.LyricsLoader;
import us.syvitro.marine.loaders.QueueLoader;
import us.syvitro.marine.loaders.RatingLoader;
import us.syvitro.marine.results.ArtworkResult;
import us.syvitro.marine.results.QueueResult;
import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.utils.ActionBarUtils;
import us.syvitro.marine.utils.EffectsUtils;
import us.syvitro.marine.utils.IntentUtils;
import us.syvitro.marine.utils.PlaylistUtils;

/**
 * The activity registers itself as the listener for the service connection, preference changes,
 * pager pages, clicks, rating, seek bars, the progress slider, art gestures, the duration picker
 * and drawer selection. Each of those callbacks below runs on this one instance and shares its
 * fields.
 */
@SuppressLint("InlinedApi")
public abstract class PlayQueueActivity extends BaseMusicServiceActivity implements
        ServiceConnection, SharedPreferences.OnSharedPreferenceChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener, RatingBar.OnRatingBarChangeListener, SeekBar.OnSeekBarChangeListener,
        Slider.OnValueChangedListener, AlbumArtPagerAdapter.OnArtGestureListener,
        DurationPickerDialog.TimePickerListener, NavigationDrawerFragment.DrawerListener {

    /**
     * The queue list view is protected so subclasses can reach it. onDestroy sets it to null after
     * detaching its adapter and animator.
     */
    protected RecyclerView playQueueList;
    protected NavigationDrawerFragment navigationDrawer;
    protected SlidingUpPanelLayout slidingPanel;
    private View backgroundView;
    private TextView lyricsText;
    private ScrollView lyricsScroll;
    private View queueContainer;
    TextView currentDurationText;
    private TextView totalDurationText;
    private TextView songCountText;
    private View ratingContainer;
    private AppCompatRatingBar ratingBar;
    /**
     * Registered in onCreate for the service's queue, mode, meta and play-state actions plus
     * volume_change. onDestroy unregisters it and clears the field.
     */
    protected BroadcastReceiver receiver;

    /**
     * Gesture actions and seeking
     */
    private int[] gestureActions = new int[4];
    /**
     * The playback position in milliseconds, captured when a previous or next button starts
     * repeating; each later step seeks relative to it. When a held seek crosses into another
     * track, the listeners shift it by a track duration so the arithmetic stays continuous.
     */
    private long seekBase = 0L;
    /**
     * True while the user drags the song or volume bar. updateProgress then stops blinking the
     * elapsed time and asks to be called again every 500 ms.
     */
    private boolean isSeeking = false;
    /**
     * The offset, in milliseconds, of the last seek actually sent to the service. A new seek is
     * sent only after the offset has grown by more than 250 ms past it.
     */
    private long lastSeekStep;

    /**
     * Mini player
     */
    private ImageView miniIcon;
    private TextView miniTitleText;
    private TextView miniArtistText;
    private ImageButton miniPlayButton;

    private ImageView blurImage;
    private TextView extraInfoText;
    private View headerBackground;
    private View miniPlayerRow;
    private TextView dragTitleText;

    /**
     * Created in onCreate before any refresh can be queued. onServiceConnected starts its loop and
     * onDestroy removes its pending message.
     */
    private ProgressHandler progressHandler;

    /*
     * Volume
     */
    private SeekBar volumeSeekBar;

    private View headerLayout;

    /**
     * Recycler view
     */
    TrackAdapter playQueueAdapter;
    private ViewPager albumPager;
    /**
     * The queue adapter after the drag-drop and swipe managers have wrapped it. The RecyclerView
     * holds this outer wrapper, and onDestroy releases the whole wrapper chain through it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;

    /**
     * Controls
     */
    private View dragHandle;
    private TextView titleText;
    private TextView currentArtistText;
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private ImageButton playButton;
    private ImageButton playlistButton;
    Slider progressSlider;

    /**
     * Theme style
     */
    private int themeMode = 0;
    /**
     * The mini player background style. Style 0 takes the artwork swatch color in
     * applyArtworkSwatch and applyDefaultColors. Style 1 uses the theme background with white
     * text, and style 2 a solid black or white fill with accent text.
     */
    private int miniBackgroundMode = 1;
    /**
     * When true, the album pager is placed below the header row, and setViewBackground paints the
     * header for styles 2 and 3. When false, the header is made transparent.
     */
    private boolean albumArtBelowToolbar = false;
    private boolean useArtistImage = false;

    /**
     * Optional entries of the player popup menu
     */
    private boolean showSleepTimer = false;
    private boolean showEqualizer = false;

    /**
     * Misc
     */
    private int lastPageState = -1;
    /**
     * Set when the pager goes from dragging to settling, meaning the user flung to another page.
     * Only then does the return to idle change the queue position.
     */
    private boolean pageSettling = false;

    /**
     * Builds the popup menu for one queue row. Its click handler closes over the row's song and
     * adapter position. It uses the song for playlists, sharing, deletion and album or artist
     * navigation, and the position for playing or removing.
     */
    private final TrackMenuListener itemMenuListener = new TrackMenuListener() {
        @Override
        public final void showTrackMenu(final View anchor, final Song song, final int position) {
            final PlayQueueActivity activity = PlayQueueActivity.this;
            final PopupMenu popup = new PopupMenu(activity, anchor);
            popup.getMenu().add(Menu.NONE, R.string.play, 1, R.string.play);
            popup.getMenu().add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
            popup.getMenu().add(Menu.NONE, R.string.share, 1, R.string.share);
            popup.getMenu().add(Menu.NONE, R.string.delete, 1, R.string.delete);
            popup.getMenu().add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
            popup.getMenu().add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
            popup.getMenu().add(Menu.NONE, R.string.remove, 1, R.string.remove);
            DialogHelper.showMenu(activity, popup);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    // Item ids are the string resources used as titles.
                    switch (item.getItemId()) {
                        case R.string.play:
                            activity.setQueuePosition(position);
                            break;
                        case R.string.add_to_playlist:
                            PlaylistUtils.addSongToPlaylist(activity, song.getId());
                            break;
                        case R.string.share:
                            activity.shareSong(song);
                            break;
                        case R.string.delete:
                            activity.deleteSong(song);
                            break;
                        case R.string.go_album:
                            activity.goToAlbum(song);
                            break;
                        case R.string.go_artist:
                            activity.goToArtist(song);
                            break;
                        case R.string.remove:
                            // Goes through removeQueueItem, which bounds-checks the position and
                            // keeps the art pager and song count in step.
                            activity.removeQueueItem(position);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the click unconsumed by this handler; the chosen
                    // action has already run.
                    return false;
                }
            });
        }

        // Row taps are handled by the adapter's own OnItemClickListener set in initViews, so this
        // callback does nothing.
        @Override
        public final void onItemClick(final int position) {
        }

        @Override
        public final boolean onItemLongClick(final int position) {
            return false;
        }
    };

    /**
     * Handles a held previous button: it rewinds through the current track, and into earlier
     * tracks once it passes zero. The offset grows with hold time. Below 5 s it is ten times the
     * hold; after that it is 50 s plus forty times the excess. So a 3000 ms hold rewinds 30000 ms,
     * and a 7000 ms hold rewinds 50000 + 2000*40 = 130000 ms.
     */
    private final RepeatingImageButton.RepeatListener prevRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public final void onRepeat(final long heldMs, final int repeatCount) {
            if (service != null) {
                // The first call (repeatCount 0) only records where the hold began. Later calls
                // compute the offset from this fixed base rather than from the live position.
                if (repeatCount == 0) {
                    seekBase = EffectsUtils.getPositionMs(getService());
                    lastSeekStep = 0;
                } else {
                    long delta;
                    // Both branches give 50000 ms at exactly 5000 ms held, so the speed-up has no
                    // jump.
                    if (heldMs < 5000) {
                        delta = heldMs * 10;
                    } else {
                        delta = 50000 + (heldMs - 5000) * 40;
                    }
                    long newpos = seekBase - delta;
                    // When the target crosses the start of the track, the listener skips to the
                    // previous track and adds the duration read after the skip to both base and
                    // target. With base 10000, offset 30000 and a 200000 ms duration, the target
                    // becomes -20000 + 200000 = 180000.
                    if (newpos < 0) {
                        EffectsUtils.skipPrevious(getService());
                        final long duration = EffectsUtils.getDurationMs(getService());
                        seekBase += duration;
                        newpos += duration;
                    }
                    // Seeks are sent only when the offset has grown by more than 250 ms since the
                    // last one sent, which limits service calls while the button repeats. A
                    // negative repeatCount sends a seek regardless.
                    if (delta - lastSeekStep > 250 || repeatCount < 0) {
                        EffectsUtils.setPosition((int) newpos, getService());
                        lastSeekStep = delta;
                    }
                    // Refreshes the time and slider at every step, including steps that sent no
                    // seek.
                    updateProgress();
                }
            }
        }
    };

    /**
     * Handles a held next button, mirroring the previous listener: the same offset curve is added
     * to the base position instead of subtracted.
     */
    private final RepeatingImageButton.RepeatListener nextRepeatListener = new RepeatingImageButton.RepeatListener() {
        @Override
        public final void onRepeat(final long heldMs, final int repeatCount) {
            if (service != null) {
                if (repeatCount == 0) {
                    seekBase = EffectsUtils.getPositionMs(getService());
                    lastSeekStep = 0;
                } else {
                    long delta;
                    if (heldMs < 5000) {
                        delta = heldMs * 10;
                    } else {
                        delta = 50000 + (heldMs - 5000) * 40;
                    }
                    long newpos = seekBase + delta;
                    final long duration = EffectsUtils.getDurationMs(getService());
                    // When the target passes the end, the listener skips ahead and subtracts the
                    // duration read before the skip. With base 190000, offset 30000 and a 200000
                    // ms duration, the target becomes 220000 - 200000 = 20000 in the next track.
                    if (newpos >= duration) {
                        EffectsUtils.skipNext(getService());
                        seekBase -= duration;
                        newpos -= duration;
                    }
                    if (delta - lastSeekStep > 250 || repeatCount < 0) {
                        EffectsUtils.setPosition((int) newpos, getService());
                        lastSeekStep = delta;
                    }
                    updateProgress();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Returns false when no drawer fragment has been set up.
     */
    public final boolean isDrawerOpen() {
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    protected final void closeDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.closeDrawer();
        }
    }

    protected final void openDrawerSection() {
        if (navigationDrawer != null) {
            navigationDrawer.openDrawer();
        }
    }

    /**
     * Repaints this screen and copies the theme color and its position from Settings into the
     * service's preferences. It then refreshes the drawer and broadcasts player.refresh so other
     * views repaint too.
     */
    public void onThemeChanged(final int color) {
        refreshTheme();

        // Pass the new theme colors on to the service
        EffectsUtils.setPref(getService(),
                "theme_color_new", Settings.getInstance(this).getThemeColor());
        EffectsUtils.setPref(getService(),
                "theme_color_position", Settings.getInstance(this).getThemeColorPosition());

        updateDrawerState();

        // Refresh playback view
        sendBroadcast(new Intent("player.refresh"));
    }

    /**
     * Update UI elements based on background style
     */
    private void applyBackground() {
        // Re-reads the background style and applies it. It runs when the background or
        // album_art_below_toolbar preference changes.
        themeMode = Settings.getInstance(this).getBackgroundStyle("pluto");

        applyAlbumArtMargin();
        // Style 0 returns after loading the art, because its colors arrive later from the artwork
        // swatch. Style 1 loads the art and then falls through, so it also gets the fixed
        // background and text colors below, as styles 2 and 3 do.
        switch (themeMode) {
            case 0:
                loadArtwork();
                return;
            case 1:
                loadArtwork();
            default:
                break;
        }
        applyPlayerBackground();
        applyTextColors();
    }

    /**
     * Paints the header strip and header row for styles 1 to 3. Style 0 is painted by
     * applyArtworkSwatch or applyDefaultColors instead.
     */
    private void applyPlayerBackground() {
        switch (themeMode) {
            case 1:
                headerBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_little));
                headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
                return;
            case 2:
                ActionBarUtils.applyThemeBackground(this, headerBackground, ThemeManager.getInstance().getBackgroundColor());
                setViewBackground(headerLayout);
                return;
            case 3:
                headerBackground.setBackgroundColor(ContextCompat.getColor(this, isLightTheme() ? R.color.black : R.color.white));
                setViewBackground(headerLayout);
                return;
            default:
                return;
        }
    }

    private void applyTextColors() {
        switch (themeMode) {
            case 1:
                // Style 1 uses the accent color for the player texts, style 2 material white and
                // style 3 the accent again. Other styles keep the colors set from the artwork.
                setTextColors(ThemeManager.getInstance().getAccentColor(),
                        currentDurationText, totalDurationText, extraInfoText, titleText, currentArtistText, dragTitleText, songCountText);
                return;
            case 2:
                setTextColors(ContextCompat.getColor(this, R.color.material_white),
                        currentDurationText, totalDurationText, extraInfoText, titleText, currentArtistText, dragTitleText, songCountText);
                return;
            case 3:
                setTextColors(ThemeManager.getInstance().getAccentColor(),
                        currentDurationText, totalDurationText, extraInfoText, titleText, currentArtistText, dragTitleText, songCountText);
            default:
        }
    }

    /**
     * Applies one color to every view given. The views must be non-null, so this only works after
     * initViews has found them.
     */
    private static void setTextColors(final int color, final TextView... textViews) {

        for (final TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    /**
     * The pager gets a 20 dp margin on all sides only for style 1 with margin_album_art on
     * (default true); otherwise it gets none. The pager is anchored below the header row whenever
     * it is set below the toolbar or has a margin.
     */
    private void applyAlbumArtMargin() {
        final int margin;
        if (themeMode == 1 && Settings.getInstance(this).getBoolean("margin_album_art", true)) {
            ImageCacheManager.init();
            margin = (int) ImageCacheManager.dpToPx(this, 20.0F);
        } else {
            margin = 0;
        }

        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) albumPager.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin);
        if(albumArtBelowToolbar || margin > 0) {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ll_header);
        } else {
            // removeRule exists from API 17. On older versions, adding the rule with anchor 0
            // clears it instead.
            if(DeviceUtils.hasJellyBeanMr1()) {
                layoutParams.removeRule(RelativeLayout.BELOW);
            } else {
                layoutParams.addRule(RelativeLayout.BELOW, 0);
            }
        }
        // Margins and rules changed through the existing params only take effect after a new
        // layout pass.
        albumPager.requestLayout();
    }

    /**
     * Looks up an artist row in MediaStore by exact name and returns its _ID. It returns 0 when
     * the query gives no cursor or no rows, and the first row's id when several artists share the
     * name. Every path that got a cursor closes it.
     */
    public static long getArtistIdByName(final Activity activity, final String artistName) {
        final String[] selectionArgs = new String[]{artistName};
        final String[] projection = new String[]{android.provider.MediaStore.Audio.Artists._ID};
        final String selection = android.provider.MediaStore.Audio.ArtistColumns.ARTIST + " = ?";

        final Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection, selection,
                selectionArgs, null);
        if (cursor == null) {
            return 0;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();

        final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID));
        cursor.close();
        return id;
    }

    /**
     * Builds the cache key for the current song, either from the artist or from the album fields
     * plus the data path and audio id, then asks ArtworkLoader to fill the mini icon. Its callback
     * also updates the palette colors, the blur and the drawer header, so one load repaints every
     * artwork-driven part of the screen.
     */
    private void loadArtwork() {
        final String key = (useArtistImage ? FormatUtils.getArtistKey(EffectsUtils.getArtistId(getService()), EffectsUtils.getArtist(getService()))
                : FormatUtils.getAlbumKey(Settings.getInstance(this).preferOnline(), EffectsUtils.getAlbumId(getService()),
                EffectsUtils.getArtist(getService()), EffectsUtils.getAlbum(getService()), EffectsUtils.getDataPath(getService()), EffectsUtils.getAudioId(getService())));

        // Moves the art pager to the current queue index first; setPagerPosition makes this move
        // without triggering a queue change.
        setPagerPosition(EffectsUtils.getQueueIndex(getService()));

        ArtworkLoader.getInstance(this).load(miniIcon, key, new ArtworkLoader.ArtworkCallback() {
            @Override
            public final void onArtworkReady(Bitmap bitmap, Palette.Swatch swatch) {
                miniIcon.setImageBitmap(bitmap);
                applyArtworkSwatch(swatch, bitmap);
                if (navigationDrawer != null) {
                    String artist = EffectsUtils.getArtist(getService());
                    // This identity string goes to the drawer header together with the bitmap,
                    // title, artist and the useArtistImage flag.
                    String identity = !useArtistImage ?
                            FormatUtils.getArtistKey(EffectsUtils.getArtistId(getService()), EffectsUtils.getArtist(getService())) :
                            FormatUtils.getAlbumKey(Settings.getInstance(PlayQueueActivity.this).preferOnline(),
                                    EffectsUtils.getAlbumId(getService()), EffectsUtils.getArtist(getService()), EffectsUtils.getAlbum(getService()),
                                    EffectsUtils.getDataPath(getService()), EffectsUtils.getAudioId(getService()));
                    String title = EffectsUtils.getTitle(getService());
                    navigationDrawer.setHeaderArtwork(bitmap, identity, title, artist, useArtistImage);
                }
            }

            @Override
            public final void onArtworkError() {
                if (navigationDrawer != null) {
                    String artist = EffectsUtils.getArtist(getService());
                    String title = EffectsUtils.getTitle(getService());
                    // The drawer header falls back to a placeholder keyed by the artist id and
                    // name, plus the title and artist.
                    navigationDrawer.setHeaderPlaceholder(FormatUtils.getArtistKey(
                            EffectsUtils.getArtistId(getService()), artist), title, artist);
                }
                // When usesLetterPlaceholder() is true, a drawable built from the title is used. A
                // NullPointerException from that is logged and the current image is kept.
                if (ArtworkLoader.getInstance(PlayQueueActivity.this).usesLetterPlaceholder()) {
                    try {
                        miniIcon.setImageDrawable(ArtworkLoader.getInstance(PlayQueueActivity.this).getDefaultDrawable(EffectsUtils.getTitle(getService())));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    miniIcon.setImageResource(
                            ArtworkLoader.getInstance(PlayQueueActivity.this).getPlaceholderResId(2));
                }
                // Hides a blurred image left over from the previous song before the default colors
                // are applied.
                if (blurImage.getVisibility() == View.VISIBLE) {
                    blurImage.setVisibility(View.INVISIBLE);
                }
                applyDefaultColors();
            }

            @Override
            public final void onArtworkEmpty() {
                // An empty result fills the icon only when nothing is shown yet, so earlier
                // artwork stays instead of being replaced by a placeholder.
                if (miniIcon.getDrawable() == null) {
                    if (ArtworkLoader.getInstance(PlayQueueActivity.this).usesLetterPlaceholder()) {
                        try {
                            miniIcon.setImageDrawable(ArtworkLoader.getInstance(PlayQueueActivity.this).getDefaultDrawable(
                                    EffectsUtils.getTitle(getService())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        miniIcon.setImageResource(
                                ArtworkLoader.getInstance(PlayQueueActivity.this).getPlaceholderResId(2));
                    }
                }
            }});
    }

    /**
     * Fallback colors of the default style when no artwork colors are available
     */
    protected final void applyDefaultColors() {
        // Only style 0 needs fallbacks, because it normally takes its colors from the swatch. The
        // header and strip get black or white by light theme. The mini player and navigation bar
        // follow only when miniBackgroundMode is 0, and every player text takes the accent color.
        if (themeMode == 0) {
            final int color = ContextCompat.getColor(this, isLightTheme() ? R.color.black : R.color.white);
            if (albumArtBelowToolbar) {
                headerLayout.setBackgroundColor(color);
            } else {
                setViewBackground(headerLayout);
            }
            headerBackground.setBackgroundColor(color);
            if (miniBackgroundMode == 0) {
                backgroundView.setBackgroundColor(color);
                final int accent = ThemeManager.getInstance().getAccentColor();
                miniArtistText.setTextColor(accent);
                miniTitleText.setTextColor(accent);
                setNavigationBarColor(color);
            }
            final int accent = ThemeManager.getInstance().getAccentColor();
            currentDurationText.setTextColor(accent);
            totalDurationText.setTextColor(accent);
            extraInfoText.setTextColor(accent);
            titleText.setTextColor(accent);
            currentArtistText.setTextColor(accent);
            songCountText.setTextColor(accent);
        }
    }

    /**
     * Shows or hides the sliding panel by queue size. With songs queued, an expanded panel gets
     * its playlist button tint and a transparent status bar, while a hidden or collapsed panel
     * goes through showPanel. With an empty queue and a bound service, the hide waits for the next
     * layout pass.
     */
    final void updatePanelState() {
        if (EffectsUtils.getQueueSize(getService()) > 0) {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                if (queueContainer.getVisibility() == View.VISIBLE) {
                    setTintedIcon(playlistButton, R.drawable.btn_playlist,
                            new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                } else {
                    playlistButton.setImageResource(R.drawable.btn_playlist);
                }
                // tintManager is created on first use, here and in setStatusBarAlpha.
                if (tintManager == null) {
                    tintManager = new SystemBarTintManager(this);
                }
                tintManager.setStatusBarAlpha(0.0F);
                return;
            }
            showPanel();
            return;
        }
        if (service == null) {
            return;
        }
        // The listener removes itself on its first call, so it hides the panel once. The removal
        // method depends on the API level, because removeOnGlobalLayoutListener exists only from
        // Jelly Bean.
        slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                final ViewTreeObserver observer = slidingPanel.getViewTreeObserver();
                if (DeviceUtils.hasJellyBean()) {
                    observer.removeOnGlobalLayoutListener(this);
                } else {
                    observer.removeGlobalOnLayoutListener(this);
                }
                hidePanel();
            }
        });
    }

    /**
     * Refreshes panel visibility, track text and artwork, and the play buttons, all from the
     * service.
     */
    public final void refreshNowPlaying() {
        updatePanelState();
        updateTrackInfo();
        updatePlayPauseButtons();
    }

    /**
     * The collapse waits for layout through whenPanelLaidOut, while the mini player background is
     * shown at once.
     */
    protected final void showPanel() {
        whenPanelLaidOut(new Runnable() {
            @Override
            public final void run() {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
        });
        backgroundView.setVisibility(View.VISIBLE);
    }

    /** Runs the action once the panel has been laid out: before its first layout it ignores a new state. */
    final void whenPanelLaidOut(final Runnable action) {
        // If the panel is already laid out, the action runs now, on the calling thread.
        if (ViewCompat.isLaidOut(slidingPanel)) {
            action.run();
            return;
        }
        slidingPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                slidingPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                action.run();
            }
        });
    }

    /**
     * Null-safe for the panel, but backgroundView must already have been found by initViews.
     */
    public final void hidePanel() {
        if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.HIDDEN) {
            slidingPanel.setPanelState(PanelState.HIDDEN);
        }
        backgroundView.setVisibility(View.GONE);
    }

    /**
     * Does nothing while the queue is empty. Otherwise it sets durations, titles, counts and
     * artwork. It reloads lyrics, extra info and rating only while their views are visible, so
     * hidden panels trigger no loads.
     */
    final void updateTrackInfo() {
        if (EffectsUtils.getQueueSize(getService()) > 0) {
            final String title = EffectsUtils.getTitle(getService());
            final String duration = AudioInfoFormatter.formatDuration(EffectsUtils.getDurationMs(getService()));
            // The slider's range is the track length in milliseconds, the same unit that
            // updateProgress and seekTo use.
            progressSlider.setMax(EffectsUtils.getDurationMs(getService()));
            // The total duration is shown with a leading slash so it reads after the elapsed time
            // text.
            totalDurationText.setText("/" + duration);
            updateSongCount();
            if (extraInfoText.getVisibility() == View.VISIBLE) {
                updateExtraInfo();
            }
            titleText.setText(title);
            final String artist = EffectsUtils.getArtist(getService());
            currentArtistText.setText(artist);
            miniTitleText.setText(title);
            miniArtistText.setText(artist);
            if (lyricsScroll.getVisibility() == View.VISIBLE) {
                loadLyrics();
            }
            loadArtwork();
            updatePlayPauseButtons();
            // With launch_player_view on (default false), a playing track opens the full player on
            // every track info refresh.
            if (Settings.getInstance(this).getBoolean("launch_player_view", false) && EffectsUtils.isPlaying(getService())) {
                expandPanel();
            }
            if (playQueueAdapter != null) {
                playQueueAdapter.updateNowPlaying(this, getService(), playQueueList);
            }
            if (ratingContainer.getVisibility() == View.VISIBLE) {
                loadRating();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Changes the playing song only when a user fling settles on a page other than the queue
        // index. The check runs before pageSettling is updated, because the settling-to-idle step
        // that ends the fling also clears the flag. Programmatic moves from setPagerPosition never
        // arrive here, because that method detaches this listener.
        if (state == ViewPager.SCROLL_STATE_IDLE && EffectsUtils.getQueueIndex(getService()) != albumPager.getCurrentItem()
                && pageSettling) {
            setQueuePosition(albumPager.getCurrentItem());
        }
        if (lastPageState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
            pageSettling = true;
        } else if (lastPageState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
            pageSettling = false;
        }
        lastPageState = state;
    }

    /**
     * Returns false so the swipe is not reported as consumed; the configured action has already
     * run.
     */
    @Override
    public final boolean onSwipe(final int direction) {
        performGestureAction(direction);
        return false;
    }

    @Override
    public final boolean onDoubleTap() {
        performGestureAction(1);
        return true;
    }

    @Override
    public final boolean onSingleTap() {
        performGestureAction(0);
        return true;
    }

    /**
     * Loader id 30 is the rating loader. The first call creates it and later calls restart it, so
     * a new song's rating is read. onPause destroys it.
     */
    private void loadRating() {
        if (getSupportLoaderManager().getLoader(30) == null) {
            getSupportLoaderManager().initLoader(30, null, new RatingLoaderCallbacks());
            return;
        }
        getSupportLoaderManager().restartLoader(30, null, new RatingLoaderCallbacks());
    }

    /**
     * Removing pending messages first leaves at most one refresh scheduled. Calls from
     * onServiceConnected, clearQueue, onQueueEmpty and the handler loop therefore never stack up
     * parallel loops.
     */
    private void queueNextRefresh(final long delay) {
        final Message message = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(message, delay);
    }

    /**
     * Updates the elapsed time and returns the delay until the next refresh
     */
    public final long updateProgress() {
        // Without a service it still asks to be called again in 500 ms, which keeps the loop alive
        // until a connection arrives.
        if (service == null) {
            return 500L;
        }
        long remaining;
        int interval;
        try {
            final int position = EffectsUtils.getPositionMs(getService());
            final int duration = EffectsUtils.getDurationMs(getService());
            // A negative position or a non-positive duration means nothing usable is loaded, and
            // the display then shows --:--.
            if (position >= 0 && duration > 0) {
                currentDurationText.setText(MusicUtils.makeTimeString(this, position / 1000));
                progressSlider.setValue(position);
                // During a drag the shown value is still updated, but fast polling and blinking
                // pause.
                if (isSeeking) {
                    return 500L;
                }
                // While paused, each call flips the elapsed time between visible and invisible and
                // asks again in 500 ms, so the text blinks once a second.
                if (!EffectsUtils.isPlaying(getService())) {
                    // Blink the elapsed time while paused
                    final int visibility = currentDurationText.getVisibility();
                    currentDurationText.setVisibility(visibility == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    return 500L;
                }
                currentDurationText.setVisibility(View.VISIBLE);
            } else {
                currentDurationText.setText("--:--");
                progressSlider.setValue(1000);
            }
            // Milliseconds to the next whole second, so the text changes on time. A position of
            // 12345 gives 1000 - 345 = 655.
            remaining = 1000 - position % 1000;
            final int width = progressSlider.getWidth();
            // Milliseconds per slider pixel, using 320 pixels before the slider has been measured.
            // A 240000 ms track on an 800-pixel slider gives 300, which lies below 655 and above
            // 20, so the next refresh comes in 300 ms. A 3000 ms track gives 3, which is raised to
            // the 20 ms floor.
            interval = duration / (width == 0 ? 320 : width);
        } catch (Exception e) {
            // Any failure while reading the service falls back to a 500 ms retry.
            return 500L;
        }
        // The refresh never waits past the next second boundary, so the elapsed text stays
        // current.
        if (interval > remaining) {
            return remaining;
        }
        if (interval < 20L) {
            return 20L;
        }
        return interval;
    }

    /**
     * Sends the seek, then refreshes the display on the UI thread, so the call also works from
     * other threads.
     */
    private void seekTo(final int position) {
        EffectsUtils.setPosition(position, getService());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateProgress();
            }
        });
    }

    /**
     * For user moves only, the song-progress id seeks. The volume bar's progress goes to the
     * system music stream when useGlobalStream is set. Otherwise it goes to the service as the
     * fraction progress/max, so 50 of 100 gives 0.5.
     */
    @Override
    public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
        if (fromUser && service != null) {
            final int id = bar.getId();
            if (id == R.id.songProgressBar) {
                seekTo(progress);
                return;
            }
            if (id == R.id.volume_seek_bar) {
                final float value = progress;
                Log.e("volume", "" + value / bar.getMax());
                final int max = bar.getMax();
                if (Settings.getInstance(this).useGlobalStream()) {
                    setSystemVolume(progress, max);
                    return;
                }
                EffectsUtils.setVolume(getService(), value / max);
            }
        }
    }

    /**
     * Starting a drag on either bar sets isSeeking. For the song bar the elapsed time is also
     * forced visible, so a paused blink cannot hide it during the drag.
     */
    @Override
    public void onStartTrackingTouch(final SeekBar bar) {
        final int id = bar.getId();
        if (id == R.id.songProgressBar) {
            isSeeking = true;
            currentDurationText.setVisibility(View.VISIBLE);
            return;
        }
        if (id == R.id.volume_seek_bar) {
            isSeeking = true;
        }
    }

    @Override
    public void onStopTrackingTouch(final SeekBar bar) {
        final int id = bar.getId();
        if (id == R.id.songProgressBar) {
            isSeeking = false;
            return;
        }
        if (id == R.id.volume_seek_bar) {
            isSeeking = false;
        }
    }

    /**
     * Mode 0 shows the plain icon for the current light or dark theme. Modes 1 and 2 show the
     * repeat and repeat-one icons tinted with the accent color, and other values leave the button
     * unchanged.
     */
    private void updateRepeatButton(final int mode) {
        switch (mode) {
            case 0:
                setThemedIcon(repeatButton, R.drawable.btn_repeat_dark, R.drawable.btn_repeat_light);
                return;
            case 1:
                setTintedIcon(repeatButton, R.drawable.btn_repeat_light,
                        new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                return;
            case 2:
                setTintedIcon(repeatButton, R.drawable.btn_repeat_one_light,
                        new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                break;
            default:
                break;
        }
    }

    /**
     * Queue loader id 20 is created on first use and restarted afterwards, so the queue is read
     * again from the service. It is skipped without a service.
     */
    public final void refreshQueue() {
        if (service == null) {
            return;
        }
        if (getSupportLoaderManager().getLoader(20) == null) {
            getSupportLoaderManager().initLoader(20, null, new QueueLoaderCallbacks());
            return;
        }
        getSupportLoaderManager().restartLoader(20, null, new QueueLoaderCallbacks());
    }

    /**
     * Mode 0 shows the untinted icon for the theme, and mode 1 the accent-tinted icon.
     */
    public final void updateShuffleButton(final int mode) {
        switch (mode) {
            case 0:
                setThemedIcon(shuffleButton, R.drawable.btn_shuffle_dark, R.drawable.btn_shuffle_light);
                return;
            case 1:
                setTintedIcon(shuffleButton, R.drawable.btn_shuffle_light,
                        new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the binder as the service interface, then repaints everything that reads from the
     * service. It starts the progress loop with a 1 ms delay.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service connected");
        service = IMusicService.Stub.asInterface(binder);
        updatePanelState();
        updateTrackInfo();
        updateShuffleButton(EffectsUtils.getShuffleMode(getService()));
        updateRepeatButton(EffectsUtils.getRepeatMode(getService()));
        refreshQueue();
        updateVolumeBar();
        queueNextRefresh(1L);
    }

    /**
     * Copies the current volume onto the bar. With the global stream, 7 of 15 steps on a 100-step
     * bar gives (int)(0.4667*100) = 46. Otherwise the service's volume fraction is scaled the same
     * way.
     */
    private void updateVolumeBar() {
        if (Settings.getInstance(this).useGlobalStream()) {
            volumeSeekBar.setProgress((int) (getSystemVolume() * volumeSeekBar.getMax()));
            return;
        }
        final int progress = (int) (EffectsUtils.getVolume(getService()) * volumeSeekBar.getMax());
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Also clears serviceToken, which lets ensureServiceBound bind again on the next onNewIntent.
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.d("PlayQueueActivity", "MusicUtilsServiceConnection: Service disconnected");
        service = null;
        serviceToken = null;
    }

    /**
     * Finds every view, wires the listeners and builds the queue list; the refresh methods assume
     * all these fields are set. It ends by applying the theme, the gesture actions and the
     * album-art margin.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        titleText = (TextView) findViewById(R.id.songTitle);
        currentDurationText = (TextView) findViewById(R.id.songCurrentDuration);
        totalDurationText = (TextView) findViewById(R.id.songTotalDuration);
        songCountText = (TextView) findViewById(R.id.total_song_count);
        extraInfoText = (TextView) findViewById(R.id.txt_extra_info);
        final ImageView volumeDown = (ImageView) findViewById(R.id.img_volume_down);
        final ImageView volumeUp = (ImageView) findViewById(R.id.img_volume_up);
        volumeDown.setOnClickListener(this);
        volumeUp.setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.volume_seek_bar);
        // SeekBar.getThumb exists from API 16. The thumb is mutated before it is made fully
        // transparent, so the shared drawable state is not changed.
        if (DeviceUtils.hasJellyBean()) {
            volumeSeekBar.getThumb().mutate().setAlpha(0);
        }
        setupVolumeControls();
        extraInfoText = (TextView) findViewById(R.id.txt_extra_info);
        updateExtraInfoVisibility();
        miniTitleText = (TextView) findViewById(R.id.mini_songTitle);
        dragTitleText = (TextView) findViewById(R.id.asongTitle);
        lyricsText = (TextView) findViewById(R.id.lyrics);
        lyricsScroll = (ScrollView) findViewById(R.id.lyrics_scroll);
        playQueueList = (RecyclerView) findViewById(R.id.play_queue);
        dragHandle = findViewById(R.id.drag);
        repeatButton = (ImageButton) findViewById(R.id.btnRepeat);
        shuffleButton = (ImageButton) findViewById(R.id.btnShuffle);
        playButton = (ImageButton) findViewById(R.id.btnPlay);
        playlistButton = (ImageButton) findViewById(R.id.btnPlaylist);
        miniPlayButton = (ImageButton) findViewById(R.id.mini_btnPlay);
        ButtonTinter.applyBackground(shuffleButton,
                DeviceUtils.createSelectorDrawable(ContextCompat.getColor(this, R.color.transparent_40)));
        ButtonTinter.applyBackground(repeatButton,
                DeviceUtils.createSelectorDrawable(ContextCompat.getColor(this, R.color.transparent_40)));
        ButtonTinter.applyBackground(miniPlayButton,
                DeviceUtils.createSelectorDrawable(ContextCompat.getColor(this, R.color.transparent_40)));
        ButtonTinter.applyBackground(volumeDown,
                DeviceUtils.createSelectorDrawable(ContextCompat.getColor(this, R.color.transparent_40)));
        ButtonTinter.applyBackground(volumeUp,
                DeviceUtils.createSelectorDrawable(ContextCompat.getColor(this, R.color.transparent_40)));
        albumPager = (ViewPager) findViewById(R.id.songimage);
        // The art pager starts with an empty adapter; QueueLoaderCallbacks fills it once the queue
        // has been read.
        albumPager.setAdapter(new AlbumArtPagerAdapter(this, new ArrayList<>(0), this));
        albumPager.addOnPageChangeListener(this);
        blurImage = (ImageView) findViewById(R.id.blurimage);
        backgroundView = findViewById(R.id.bg);
        miniPlayerRow = findViewById(R.id.drag1);
        headerBackground = findViewById(R.id.player_header_bg);
        final ImageButton optionsButton = (ImageButton) findViewById(R.id.playoption);
        final ImageView backArrow = (ImageView) findViewById(R.id.back_arrow);
        currentArtistText = (TextView) findViewById(R.id.curr_artist);
        miniIcon = (ImageView) findViewById(R.id.mini_curr_icon);
        ratingBar = (AppCompatRatingBar) findViewById(R.id.songrating);
        // Five stars; onRatingChanged forwards the user's value to the service.
        ratingBar.setMax(5);
        ratingContainer = findViewById(R.id.ll_song_rating);
        miniArtistText = (TextView) findViewById(R.id.mini_curr_artist);
        queueContainer = findViewById(R.id.playqueue_not_empty);
        final RepeatingImageButton previousButton = (RepeatingImageButton) findViewById(R.id.btnPrevious);
        final RepeatingImageButton nextButton = (RepeatingImageButton) findViewById(R.id.btnNext);
        progressSlider = (Slider) findViewById(R.id.songProgressBar);
        headerLayout = findViewById(R.id.ll_header);
        final View statusBarSpacer = findViewById(R.id.dummy_status);
        try {
            // The spacer takes the status bar height only where the status bar is translucent
            if (DeviceUtils.hasKitKat()) {
                if (statusBarSpacer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) statusBarSpacer.getLayoutParams()).height = DeviceUtils.getStatusBarHeight(this);
                    statusBarSpacer.requestLayout();
                }
            } else if (statusBarSpacer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) statusBarSpacer.getLayoutParams()).height = 0;
                statusBarSpacer.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setViewBackground(headerLayout);
        previousButton.setRepeatListener(prevRepeatListener);
        nextButton.setRepeatListener(nextRepeatListener);
        progressSlider.setOnValueChangedListener(this);
        miniPlayButton.setOnClickListener(this);
        optionsButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        // Only double taps are handled on the lyrics, and they hide them. The touch listener
        // returns false so the scroll view still scrolls.
        final GestureDetector detector = new GestureDetector(this, new LyricsGestureListener(), null, true);
        lyricsScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent event) {
                detector.onTouchEvent(event);
                return false;
            }
        });
        playQueueList.addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(this);
        // The touch guard intercepts vertical scrolling while item animations run, so swipes and
        // drags do not start on rows mid-animation.
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);
        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this,
                R.drawable.material_shadow_z3));
        swipeManager = new RecyclerViewSwipeManager();
        // The adapter passes row taps, swipe actions, background styling and drag moves back to
        // this activity. The activity keeps the service queue and the art pager in step with the
        // list.
        final TrackAdapter adapter = new TrackAdapter(this, new ArrayList<>(), getService(), itemMenuListener);
        adapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view) {
                onQueueItemClicked(view);
            }
        });
        adapter.setSongActionListener(new TrackAdapter.SongActionListener() {
            @Override
            public void onPrimaryAction(final int position) {
                onPrimaryQueueSwipe(position);
            }

            @Override
            public void onSecondaryAction(final int position) {
                onSecondaryQueueSwipe(position);
            }

            @Override
            public void onApplyBackground(final View view) {
                setViewBackground(view);
            }

            @Override
            public void onItemMoved(final Song song, final int from, final int to) {
                moveQueueItem(song, from, to);
            }
        });
        adapter.init();
        playQueueAdapter = adapter;
        // The drag-drop wrapper sits innermost and the swipe wrapper outside it. The RecyclerView
        // gets the outer wrapper, and both managers are then attached to the same list.
        wrappedAdapter = dragDropManager.createWrappedAdapter(adapter);
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);
        final GeneralItemAnimator animator = new SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);
        playQueueList.setLayoutManager(new LinearLayoutManager(this));
        playQueueList.setAdapter(wrappedAdapter);
        playQueueList.setItemAnimator(animator);
        touchGuardManager.attachRecyclerView(playQueueList);
        swipeManager.attachRecyclerView(playQueueList);
        dragDropManager.attachRecyclerView(playQueueList);
        refreshTheme();
        loadGestureActions();
        applyAlbumArtMargin();
        miniPlayerRow.setOnClickListener(this);
        // On the mini player row, a tap runs the row's click, which expands the panel through
        // onClick. Swipe up expands, swipe right plays the previous track and swipe left the next.
        miniPlayerRow.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public final void onTap() {
                super.onTap();
                miniPlayerRow.performClick();
            }

            @Override
            public final void onSwipeUp() {
                super.onSwipeUp();
                expandPanel();
            }

            @Override
            public final void onSwipeRight() {
                super.onSwipeRight();
                EffectsUtils.skipPrevious(getService());
            }

            @Override
            public final void onSwipeLeft() {
                super.onSwipeLeft();
                EffectsUtils.skipNext(getService());
            }
        });
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Shows the sample rate and bitrate of the current file
     */
    private void updateExtraInfo() {
        // Reads the format of the first track of the current file with MediaExtractor. Any
        // failure, including a missing bitrate or sample-rate key or an unreadable file, clears
        // the text. The finally block releases the extractor on every path.
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            final String path = EffectsUtils.getDataPath(getService());
            // With no data path, the text is left as it was.
            if (path != null) {
                extractor.setDataSource(path);
                final MediaFormat trackFormat = extractor.getTrackFormat(0);
                final int bitrate = trackFormat.getInteger("bitrate");
                final int sampleRate = trackFormat.getInteger("sample-rate");
                extraInfoText.setText(AudioInfoFormatter.formatSampleRate(sampleRate) + " "
                        + AudioInfoFormatter.formatBitrate(bitrate));
            }
        } catch (NoSuchMethodError | Exception e) {
            e.printStackTrace();
            extraInfoText.setText("");
        } catch (Throwable e) {
            e.printStackTrace();
            extraInfoText.setText("");
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    /**
     * Shows the one-based position over the queue size. Java evaluates the int addition before the
     * string concatenation, so index 2 in a 10-song queue reads 3/10. An empty queue shows the raw
     * index over 0.
     */
    protected final void updateSongCount() {
        final int queueSize = EffectsUtils.getQueueSize(getService());
        if (queueSize == 0) {
            songCountText.setText(EffectsUtils.getQueueIndex(getService()) + "/" + queueSize);
            return;
        }
        songCountText.setText(EffectsUtils.getQueueIndex(getService()) + 1 + "/" + queueSize);
    }

    /**
     * Extra info appears only for pro users with show_extra_info on (default true). Otherwise it
     * is INVISIBLE, so it still takes up its space in the layout.
     */
    private void updateExtraInfoVisibility() {
        final Settings settings = Settings.getInstance(this);
        if (settings.isPro() && settings.getBoolean("show_extra_info", true)) {
            extraInfoText.setVisibility(View.VISIBLE);
            return;
        }
        extraInfoText.setVisibility(View.INVISIBLE);
    }

    /**
     * The volume row and the bar's listener follow show_volume_controls, which defaults to off.
     */
    private void setupVolumeControls() {
        if (Settings.getInstance(this).getBoolean("show_volume_controls", false)) {
            volumeSeekBar.setOnSeekBarChangeListener(this);
            findViewById(R.id.ll_volume).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.ll_volume).setVisibility(View.GONE);
    }

    /**
     * When the art sits below the toolbar, the view gets the theme background for style 2 and
     * black or white by light theme for style 3; other styles leave it alone. When the art is not
     * below the toolbar, the view is made transparent.
     */
    protected final void setViewBackground(final View view) {
        if (albumArtBelowToolbar) {
            switch (themeMode) {
                case 2:
                    ActionBarUtils.applyThemeBackground(this, view, ThemeManager.getInstance().getBackgroundColor());
                    return;
                case 3:
                    view.setBackgroundColor(ContextCompat.getColor(this, isLightTheme() ?
                            R.color.material_black : R.color.material_white));
                    return;
                default:
            }
            return;
        }
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
    }

    /**
     * Applies the same move to the list, the service queue and the art pager. The service returns
     * the new playing index, which the pager then shows without starting playback.
     */
    final void moveQueueItem(final Song song, final int from, final int to) {
        playQueueAdapter.moveItem(song, from, to);
        final int newPosition = EffectsUtils.moveQueueItem(getService(), from, to);
        ((AlbumArtPagerAdapter) albumPager.getAdapter()).moveItem(from, to);
        setPagerPosition(newPosition);
        updateSongCount();
    }

    /**
     * A count of 0 only shows a toast. Otherwise the songs' ids are added to the service queue,
     * and a null id array does nothing.
     */
    public final void enqueueSongs(final int count, final List<Song> songs) {
        if (count == 0) {
            ToastUtils.show(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
            return;
        }
        final long[] ids = MusicUtils.getSongIdsForList(this, songs);
        if (ids != null) {
            EffectsUtils.addToQueue(getService(), this, ids);
        }
    }

    /**
     * Applies the same checks, but starts playback of the ids with the given mode and start
     * position.
     */
    public final void enqueueSongs(final int count, final List<Song> songs, final int mode, final int position) {
        if (count == 0) {
            ToastUtils.show(this, "Please select atLeast one Song", Toast.LENGTH_LONG);
            return;
        }
        final long[] ids = MusicUtils.getSongIdsForList(this, songs);
        if (ids != null) {
            EffectsUtils.playSongs(getService(), ids, mode, position);
        }
    }

    public final void addToPlaylist(final List<Song> songs) {
        PlaylistUtils.addToPlaylist(this, MusicUtils.getSongIdsForList(this, songs));
    }

    /**
     * Works like the four-argument enqueueSongs; only the toast text differs and mentions albums.
     */
    public final void playAlbums(final int count, final List<Song> songs, final int mode, final int position) {
        if (count == 0) {
            ToastUtils.show(this, "Please select atLeast one Album", Toast.LENGTH_LONG);
            return;
        }
        final long[] ids = MusicUtils.getSongIdsForList(this, songs);
        if (ids != null) {
            EffectsUtils.playSongs(getService(), ids, mode, position);
        }
    }

    /**
     * The action for a primary swipe comes from getTapAction(4), and for a secondary swipe from
     * getTapAction(5).
     */
    public final void onPrimaryQueueSwipe(final int position) {
        performQueueAction(Settings.getInstance(this).getTapAction(4), position);
    }

    /**
     * Action codes: 0 removes the row, 1 moves it right after the playing song, 2 hands the song
     * to handleSongSwipe and 3 moves it to the end. For codes 1 and 3, moving the playing song
     * itself is ignored.
     */
    private void performQueueAction(final int action, final int position) {
        switch (action) {
            case 0:
                removeQueueItem(position);
                return;
            case 1: {
                // Move the item right after the current song
                final int current = EffectsUtils.getQueueIndex(getService());
                if (position == current) {
                    return;
                }
                // Moving down puts the song at current + 1. Moving up uses current, because taking
                // out an earlier row shifts the playing song down by one. With current 3, row 7
                // goes to 4 and row 1 goes to 3, both straight after the playing song.
                final int target = position > current ? current + 1 : current;
                moveQueueItem(playQueueAdapter.getItem(position), position, target);
                return;
            }
            case 2:
                // Rebinds the swiped row, since this action keeps the song in the queue.
                playQueueAdapter.notifyItemChanged(position);
                handleSongSwipe(playQueueAdapter.getItem(position));
                return;
            case 3: {
                // Move the item to the end of the queue
                if (position == EffectsUtils.getQueueIndex(getService())) {
                    return;
                }
                // The last index, so with 10 songs the target is 9.
                final int target = EffectsUtils.getQueueSize(getService()) - 1;
                moveQueueItem(playQueueAdapter.getItem(position), position, target);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Ignored without an adapter or for a position past its end. Otherwise it removes the row
     * through the adapter and drops the matching art page. It re-centers the pager when the
     * playing index is at or after the removed row. An emptied queue goes to onQueueEmpty, and any
     * other queue gets a new song count.
     */
    private void removeQueueItem(final int position) {
        if (playQueueAdapter == null) {
            return;
        }
        if (playQueueAdapter.getItemCount() <= position) {
            return;
        }
        playQueueAdapter.removeItem(position, getService());
        if (albumPager.getAdapter() != null) {
            ((AlbumArtPagerAdapter) albumPager.getAdapter()).removeItem(position);
            final int current = EffectsUtils.getQueueIndex(getService());
            if (current >= position) {
                setPagerPosition(current);
            }
        }
        if (playQueueAdapter.getItemCount() == 0) {
            onQueueEmpty();
            return;
        }
        updateSongCount();
    }

    public final void onSecondaryQueueSwipe(final int position) {
        performQueueAction(Settings.getInstance(this).getTapAction(5), position);
    }

    /**
     * Reads the four gesture slots. It runs again whenever any of the four tap or swipe
     * preferences changes.
     */
    private void loadGestureActions() {
        gestureActions[0] = Settings.getInstance(this).getTapAction(0);
        gestureActions[1] = Settings.getInstance(this).getTapAction(1);
        gestureActions[2] = Settings.getInstance(this).getTapAction(2);
        gestureActions[3] = Settings.getInstance(this).getTapAction(3);
    }

    /**
     * Reapplies every theme-dependent color: backgrounds, texts, the play button, the slider, the
     * shuffle and repeat icons, the thumb, the screen-on flag and the volume bar tint.
     */
    public final void refreshTheme() {
        applyPlayerBackground();
        applyMiniPlayerBackground(ThemeManager.getInstance().getBackgroundColor());
        applyTextColors();
        playButton.getBackground().mutate().setColorFilter(
                new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
        progressSlider.setBackgroundColor(ThemeManager.getInstance().getAccentColor());
        updateShuffleButton(EffectsUtils.getShuffleMode(getService()));
        updateRepeatButton(EffectsUtils.getRepeatMode(getService()));
        updateSeekbarThumb();
        updateKeepScreenOn();
        // progressTintList exists from Lollipop. Earlier versions tint the progress drawable with
        // a SRC_ATOP color filter instead.
        if (DeviceUtils.hasLollipop()) {
            volumeSeekBar.setProgressTintList(ColorStateList.valueOf(ThemeManager.getInstance().getAccentColor()));
            return;
        }
        volumeSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Style 0 is not handled here, because its colors come from applyArtworkSwatch or
     * applyDefaultColors.
     */
    public final void applyMiniPlayerBackground(final int color) {
        switch (miniBackgroundMode) {
            case 1:
                ActionBarUtils.applyThemeBackground(this, backgroundView, color);
                miniTitleText.setTextColor(ContextCompat.getColor(this, R.color.material_white));
                miniArtistText.setTextColor(ContextCompat.getColor(this, R.color.white));
                tintNavigationBar();
                return;
            case 2: {
                final int background = ContextCompat.getColor(this,
                        isLightTheme() ? R.color.material_black : R.color.material_white);
                backgroundView.setBackgroundColor(background);
                setTextColors(ThemeManager.getInstance().getAccentColor(), miniTitleText, miniArtistText);
                setNavigationBarColor(background);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Puts a theme background drawable on the player header and the mini player
     */
    public final void applyPlayerTint(final int drawableRes) {
        // Puts the same drawable resource on both the header strip and the mini player background.
        headerBackground.setBackgroundResource(drawableRes);
        backgroundView.setBackgroundResource(drawableRes);
    }

    /**
     * keep_screen_on (default off) adds or clears FLAG_KEEP_SCREEN_ON on this window.
     */
    private void updateKeepScreenOn() {
        if (Settings.getInstance(this).getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Passes GONE or VISIBLE to the slider according to show_seekbar_thumb, which defaults to
     * true. It is skipped before initViews has run.
     */
    private void updateSeekbarThumb() {
        if (progressSlider == null) {
            return;
        }
        if (!Settings.getInstance(this).getBoolean("show_seekbar_thumb", true)) {
            progressSlider.c(View.GONE);
            return;
        }
        progressSlider.c(View.VISIBLE);
    }

    /**
     * Drawer entries by number: 1 library, 2 now playing, 3 folders, 4 an external tagger app, 5
     * settings, 6 equalizer, 7 pro upgrade, 8 sleep timer, 9 share this app, 10 its store page, 11
     * the developer's store listing and 12 feedback mail. Every case returns or breaks, so none
     * falls into the next.
     */
    @Override
    public void onDrawerItemSelected(final int item) {
        switch (item) {
            case 1:
                FragmentLauncher.show(this, new LibraryFragment());
                return;
            case 2:
                // Now playing needs a non-empty queue. A hidden panel is shown first and then
                // expanded; with an empty queue, a toast says nothing is playing.
                if (EffectsUtils.getQueueSize(getService()) > 0) {
                    if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.HIDDEN) {
                        showPanel();
                    }
                    expandPanel();
                    return;
                }
                ToastUtils.show(this, R.string.nothing_is_playing_or_queued_play_songs_to_see_this, Toast.LENGTH_LONG);
                return;
            case 3:
                FragmentLauncher.show(this, new FolderFragment());
                return;
            case 4: {
                final PackageManager packageManager = getPackageManager();
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which leads to its store page instead. When the package is installed, its
                    // launch intent is used, or an intent with the package name as action if it
                    // has none.
                    packageManager.getPackageInfo("us.syvitro.musictagger", PackageManager.GET_ACTIVITIES);
                    final Intent launchIntent = getPackageManager().getLaunchIntentForPackage("us.syvitro.musictagger");
                    try {
                        if (launchIntent != null) {
                            IntentUtils.startActivitySafely(this, launchIntent, R.string.no_app_found);
                            return;
                        }
                        IntentUtils.startActivitySafely(this, new Intent("us.syvitro.musictagger"), R.string.no_app_found);
                        return;
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Error launching app", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=us.syvitro.musictagger"));
                    IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                    return;
                }
            }
            case 5:
                IntentUtils.startActivitySafely(this, new Intent(this, SettingsActivity.class), R.string.no_app_found);
                return;
            case 6:
                IntentUtils.openEqualizer(this);
                return;
            case 7: {
                // Pro users get a toast, and others are sent to the store page of the pro package.
                if (Settings.getInstance(this).isPro()) {
                    Toast.makeText(this, R.string.appturbo_popup, Toast.LENGTH_LONG).show();
                    return;
                }
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getString(R.string.pro_package_name)));
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            case 8:
                showSleepTimerDialog();
                return;
            case 9: {
                // The share text is built from the app label and the package name, which fill the
                // recommend_download_app format.
                final String packageName = getPackageName();
                final String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
                final String text = String.format(getString(R.string.recommend_download_app), appName,
                        packageName, packageName);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_via)));
                return;
            }
            case 10: {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            case 11: {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=pub:" + getString(R.string.dev_name)));
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            case 12: {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_player));
                intent.setType("text/html");
                // The mail intent carries the developer address and the feedback subject, and a
                // chooser lets the user pick the app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtils.startActivitySafely(this, Intent.createChooser(intent, "Send mail"), R.string.no_app_found);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 0 makes the status bar tint transparent and 255 makes it opaque; these are the two values
     * the panel listener uses.
     */
    public final void setStatusBarAlpha(final int alpha) {
        if (tintManager == null) {
            tintManager = new SystemBarTintManager(this);
        }
        tintManager.setStatusBarAlpha(alpha);
    }

    /**
     * Expanding gives a transparent status bar, tints the playlist button when the queue is
     * showing and makes the title the drag target. Collapsing restores an opaque status bar and
     * the handle as the drag target. This must run before updatePanelState and the other panel
     * methods.
     */
    public final void setupSlidingPanel() {
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public final void onPanelSlide(final View view, final float offset) {
                Log.i("PlayQueueActivity", "onPanelSlide, offset " + offset);
            }

            @Override
            public final void onPanelExpanded(final View view) {
                Log.i("PlayQueueActivity", "onPanelExpanded");
                setStatusBarAlpha(0);
                if (queueContainer.getVisibility() == View.VISIBLE) {
                    setTintedIcon(playlistButton, R.drawable.btn_playlist,
                            new PorterDuffColorFilter(getAccentColor(), PorterDuff.Mode.MULTIPLY));
                } else {
                    resetPlaylistButton(playlistButton);
                }
                slidingPanel.setDragView(dragTitleText);
            }

            @Override
            public final void onPanelCollapsed(final View view) {
                Log.i("PlayQueueActivity", "onPanelCollapsed");
                setStatusBarAlpha(255);
                slidingPanel.setDragView(dragHandle);
            }

            @Override
            public final void onPanelAnchored(final View view) {
                Log.i("PlayQueueActivity", "onPanelAnchored");
            }

            @Override
            public final void onPanelHidden(final View view) {
                Log.i("PlayQueueActivity", "onPanelHidden");
            }
        });
    }

    /**
     * Looks up the drawer fragment from the layout and sets it up with the parallel icon and title
     * arrays. Until then, every drawer helper here does nothing.
     */
    public final void setupNavigationDrawer(final int[] icons, final String[] titles) {
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        navigationDrawer.setUp((DrawerLayout) findViewById(R.id.drawer_layout), icons, titles);
    }

    /**
     * Decodes the action stored for a gesture slot: 0 toggles lyrics, 1 the rating, 2 the
     * favourite, 3 adds to a playlist, 4 collapses the panel, 5 toggles the queue, 6 play/pause, 7
     * equalizer, 8 sleep timer, 9 settings and 10 share. Lyrics and rating are turned on through
     * their loaders, which show the view when data arrives.
     */
    private void performGestureAction(final int gesture) {
        switch (gestureActions[gesture]) {
            case 0:
                if (lyricsScroll.getVisibility() != View.VISIBLE) {
                    loadLyrics();
                    return;
                }
                hideLyrics();
                return;
            case 1:
                if (ratingContainer.getVisibility() != View.VISIBLE) {
                    loadRating();
                    return;
                }
                ratingContainer.setVisibility(View.INVISIBLE);
                return;
            case 2:
                EffectsUtils.toggleFavourite(getService());
                return;
            case 3:
                PlaylistUtils.addSongToPlaylist(this, EffectsUtils.getAudioId(getService()));
                return;
            case 4:
                // Only an expanded panel collapses; other states are left alone.
                if (slidingPanel != null && slidingPanel.getPanelState() == PanelState.EXPANDED) {
                    slidingPanel.setPanelState(PanelState.COLLAPSED);
                }
                return;
            case 5:
                toggleQueue();
                return;
            case 6:
                togglePlayback();
                return;
            case 7:
                IntentUtils.openEqualizer(this);
                return;
            case 8:
                showSleepTimerDialog();
                return;
            case 9:
                // SINGLE_TOP with CLEAR_TOP reuses a settings screen already on the stack instead
                // of stacking another.
                startActivity(new Intent(this, SettingsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return;
            case 10:
                shareCurrentSong();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the style preferences before binding, because the connection callback repaints with
     * them. onDestroy removes both the preference listener and the broadcast receiver registered
     * here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTheme();
        setupSystemBars();
        progressHandler = new ProgressHandler(this);
        themeMode = Settings.getInstance(this).getBackgroundStyle("pluto");
        miniBackgroundMode = Settings.getInstance(this).getMiniBackground();
        albumArtBelowToolbar = Settings.getInstance(this).albumArtBelowToolbar("pluto");
        useArtistImage = Settings.getInstance(this).useArtistImagePlayingView();
        showEqualizer = Settings.getInstance(this).showEq();
        showSleepTimer = Settings.getInstance(this).showSleepTimer();
        bindToService();
        Settings.getInstance(this).getPreferences().registerOnSharedPreferenceChangeListener(this);
        receiver = new PlaybackStatusReceiver();
        // Four service actions plus volume_change, all handled by PlaybackStatusReceiver.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("MusicServicecom.example.musicplayer.xenon.QUEUE_CHANGED");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.MODE_CHANGED");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.META_CHANGED");
        filter.addAction("MusicServicecom.example.musicplayer.xenon.PLAYSTATE_CHANGED");
        filter.addAction("volume_change");
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Search opens the legacy or the current search screen, chosen by use_old_search, with an
     * empty query. Rate, play all and refresh are also handled here; any other item goes to the
     * base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            final Bundle bundle = new Bundle();
            final Intent intent;
            if (Settings.getInstance(this).getBoolean("use_old_search", false)) {
                intent = new Intent(this, LegacySearchActivity.class);
            } else {
                intent = new Intent(this, SearchActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("query", "");
            intent.putExtras(bundle);
            startActivity(intent);
            return true;
        }
        if (itemId == R.id.menu_rate) {
            FeedbackUtils.rateApp(this, getString(R.string.dev_email));
            return true;
        }
        if (itemId == R.id.playall) {
            playAllSongs();
            return true;
        }
        if (itemId == R.id.refresh) {
            sendBroadcast(new Intent("MusicServicecom.example.musicplayer.xenon.REFRESH"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refreshes the items and reapplies the theme colors; refreshDrawer below only refreshes the
     * items.
     */
    public final void updateDrawerState() {
        if (navigationDrawer != null) {
            navigationDrawer.refreshItems();
            navigationDrawer.applyThemeColors();
        }
    }

    public final void refreshDrawer() {
        if (navigationDrawer != null) {
            navigationDrawer.refreshItems();
        }
    }

    /**
     * Checks drawer item 2, which is the now-playing entry in onDrawerItemSelected.
     */
    public final void checkNowPlayingItem() {
        if (navigationDrawer != null) {
            navigationDrawer.setCheckedItem(2);
        }
    }

    protected final void selectDrawerItem(final int item) {
        if (navigationDrawer != null) {
            navigationDrawer.selectItem(item);
        }
    }

    /**
     * Does nothing when the panel is already expanded or when setupSlidingPanel has not run.
     */
    public final void expandPanel() {
        if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.EXPANDED) {
            slidingPanel.setPanelState(PanelState.EXPANDED);
        }
    }

    /**
     * Does nothing when expand is false. The Handler binds to the calling thread's looper, so this
     * must be called on a thread with a looper, normally the UI thread.
     */
    public final void expandPanelIfPlaying(final boolean expand) {
        if (expand) {
            final Handler handler = new Handler();
            // Once the panel has been laid out, the check runs after the current message (after
            // showPanel's state). The panel expands only if playback is running by then.
            final Runnable check = new Runnable() {
                @Override
                public final void run() {
                    if (slidingPanel != null && slidingPanel.getPanelState() != PanelState.EXPANDED) {
                        if (EffectsUtils.isPlaying(getService())) {
                            slidingPanel.setPanelState(PanelState.EXPANDED);
                        }
                        // Nothing else is posted to this handler, so clearing it only ends this
                        // one-shot check.
                        handler.removeCallbacksAndMessages(null);
                    }
                }
            };
            whenPanelLaidOut(new Runnable() {
                @Override
                public final void run() {
                    handler.post(check);
                }
            });
        }
    }

    /**
     * Reads every song id through MusicUtils and replaces playback with them.
     */
    public final void playAllSongs() {
        final long[] ids = MusicUtils.getAllSongIds(this);
        // Starts all songs from index 0 with mode NOW.
        EffectsUtils.playSongs(getService(), ids, IMusicService.NOW, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds again only when no token is held, for example after onServiceDisconnected has cleared
     * it.
     */
    @Override
    public final void ensureServiceBound() {
        if (serviceToken == null) {
            bindToService();
        }
    }

    /**
     * Plays the queue entry at this index. It does nothing without a service, and a
     * RemoteException is dropped.
     */
    final void setQueuePosition(final int position) {
        final IMusicService musicService = getService();
        if (musicService != null) {
            try {
                musicService.setQueuePosition(position);
            } catch (RemoteException e) {
                return;
            }
        }
    }

    /**
     * Cancels any drag in progress and destroys the lyrics (40) and rating (30) loaders; the next
     * load call creates them again.
     */
    @Override
    protected void onPause() {
        if (dragDropManager != null) {
            dragDropManager.cancelDrag();
        }
        getSupportLoaderManager().destroyLoader(40);
        getSupportLoaderManager().destroyLoader(30);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Keeps the new intent for getIntent and binds again if the connection was lost.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        setIntent(intent);
        ensureServiceBound();
    }

    /**
     * Undoes onCreate and initViews. It unregisters the listeners, stops the progress loop,
     * releases the three list managers, detaches the list and frees the adapter wrappers.
     */
    @Override
    protected void onDestroy() {
        Settings.getInstance(this).getPreferences().unregisterOnSharedPreferenceChangeListener(this);
        progressHandler.removeMessages(1);
        unregisterReceiver(receiver);
        receiver = null;
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }
        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }
        if (playQueueList != null) {
            playQueueList.setItemAnimator(null);
            playQueueList.setAdapter(null);
            playQueueList = null;
        }
        if (wrappedAdapter != null) {
            // releaseAll unwraps and releases every wrapper layer built in initViews.
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        playQueueAdapter = null;
        super.onDestroy();
    }

    private void sendRefreshBroadcast(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * Clears the list and the service queue, then schedules a progress refresh in 1 ms. It hides
     * the panel and clears the drawer header. A failed service call is ignored, and the
     * confirmation toast shows either way.
     */
    protected final void clearQueue() {
        if (playQueueAdapter != null) {
            playQueueAdapter.clear();
        }
        final IMusicService musicService = getService();
        if (musicService != null) {
            try {
                musicService.clearQueue();
            } catch (RemoteException e) {
            }
        }
        queueNextRefresh(1L);
        hidePanel();
        if (navigationDrawer != null) {
            navigationDrawer.clearHeader();
        }
        ToastUtils.show(this, R.string.queue_cleared_successfully, Toast.LENGTH_LONG);
    }

    /**
     * Applies the same screen reset as clearQueue, without touching the list and without a toast.
     * It then tells the service the queue is empty.
     */
    protected final void onQueueEmpty() {
        queueNextRefresh(1L);
        hidePanel();
        if (navigationDrawer != null) {
            navigationDrawer.clearHeader();
        }
        final IMusicService musicService = getService();
        if (musicService != null) {
            try {
                musicService.notifyQueueEmpty();
            } catch (RemoteException e) {
                return;
            }
        }
    }

    private void shareCurrentSong() {
        shareSong(EffectsUtils.getTitle(getService()), EffectsUtils.getArtist(getService()),
                EffectsUtils.getDataPath(getService()));
    }

    /**
     * Starts the given songs from index 0 with the given mode; a null or empty list does nothing.
     */
    public final void playSongs(final List<Song> songs, final int mode) {
        if (songs != null && songs.size() != 0) {
            final long[] ids = MusicUtils.getSongIds(songs);
            EffectsUtils.playSongs(getService(), ids, mode, 0);
        }
    }

    /**
     * If the chosen song is already the current one, it is resumed if paused and the full player
     * opens. Otherwise the list starts at position with mode NOW.
     */
    public final void playOrResume(final int position, final List<Song> songs, final long songId) {
        if (songs != null && songs.size() != 0) {
            if (EffectsUtils.getAudioId(getService()) == songId) {
                if (EffectsUtils.isPlaying(getService())) {
                    expandPanel();
                    return;
                }
                EffectsUtils.play(getService());
                expandPanel();
                return;
            }
            final long[] ids = MusicUtils.getSongIds(songs);
            if (ids != null) {
                EffectsUtils.playSongs(getService(), ids, IMusicService.NOW, position);
            }
        }
    }

    /**
     * Works like playSongs, but with a start position.
     */
    protected final void playSongsFrom(final int mode, final List<Song> songs, final int position) {
        if (songs != null && songs.size() != 0) {
            final long[] ids = MusicUtils.getSongIds(songs);
            if (ids != null) {
                EffectsUtils.playSongs(getService(), ids, mode, position);
            }
        }
    }

    private void hideLyrics() {
        lyricsScroll.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the player's overflow menu from the current state. Each toggle entry reads show or
     * hide from its view's visibility, and the favourite entry reads the service. Equalizer and
     * sleep timer appear only when their preferences allow. Item ids are the title string
     * resources, which the click switch matches.
     */
    public void showPlayViewPopup(final View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        if (lyricsScroll.getVisibility() != View.INVISIBLE && lyricsScroll.getVisibility() != View.GONE) {
            popup.getMenu().add(Menu.NONE, R.string.hide_embedded_lyrics, 1, R.string.hide_embedded_lyrics);
        } else {
            popup.getMenu().add(Menu.NONE, R.string.show_embedded_lyrics, 1, R.string.show_embedded_lyrics);
        }
        if (ratingContainer.getVisibility() != View.INVISIBLE && ratingContainer.getVisibility() != View.GONE) {
            popup.getMenu().add(Menu.NONE, R.string.hide_rating, 1, R.string.hide_rating);
        } else {
            popup.getMenu().add(Menu.NONE, R.string.show_rating, 1, R.string.show_rating);
        }
        if (!EffectsUtils.isFavourite(getService())) {
            popup.getMenu().add(Menu.NONE, R.string.menu_add_to_favourite, 1, R.string.menu_add_to_favourite);
        } else {
            popup.getMenu().add(Menu.NONE, R.string.menu_remove_from_favourite, 1, R.string.menu_remove_from_favourite);
        }
        if (showEqualizer) {
            popup.getMenu().add(Menu.NONE, R.string.equalizer, 1, R.string.equalizer);
        }
        if (showSleepTimer) {
            popup.getMenu().add(Menu.NONE, R.string.sleep_timer, 1, R.string.sleep_timer);
        }
        popup.getMenu().add(Menu.NONE, R.string.share, 1, R.string.share);
        popup.getMenu().add(Menu.NONE, R.string.add_to_playlist, 1, R.string.add_to_playlist);
        popup.getMenu().add(Menu.NONE, R.string.search_youtube, 1, R.string.search_youtube);
        popup.getMenu().add(Menu.NONE, R.string.go_album, 1, R.string.go_album);
        popup.getMenu().add(Menu.NONE, R.string.go_artist, 1, R.string.go_artist);
        popup.getMenu().add(Menu.NONE, R.string.clear_queue, 1, R.string.clear_queue);
        popup.getMenu().add(Menu.NONE, R.string.save_queue, 1, R.string.save_queue);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(final MenuItem item) {
                // Every action needs the service, so without one the handler only shows a toast.
                if (service == null) {
                    ToastUtils.show(PlayQueueActivity.this, R.string.no_songs_to_show_options, Toast.LENGTH_LONG);
                    return false;
                }
                switch (item.getItemId()) {
                    case R.string.add_to_playlist:
                        PlaylistUtils.addSongToPlaylist(PlayQueueActivity.this, EffectsUtils.getAudioId(getService()));
                        break;
                    case R.string.clear_queue:
                        clearQueue();
                        break;
                    case R.string.equalizer:
                        IntentUtils.openEqualizer(PlayQueueActivity.this);
                        break;
                    case R.string.go_album:
                        openCurrentAlbum();
                        break;
                    case R.string.go_artist:
                        openCurrentArtist();
                        break;
                    case R.string.hide_embedded_lyrics:
                        hideLyrics();
                        break;
                    case R.string.hide_rating:
                        hideRating();
                        break;
                    case R.string.menu_add_to_favourite:
                        EffectsUtils.toggleFavourite(getService());
                        break;
                    case R.string.menu_remove_from_favourite:
                        EffectsUtils.toggleFavourite(getService());
                        break;
                    case R.string.save_queue: {
                        final PlayQueueActivity activity = PlayQueueActivity.this;
                        PlaylistUtils.addToPlaylist(activity, EffectsUtils.getQueue(activity.getService()));
                        break;
                    }
                    case R.string.search_youtube: {
                        final PlayQueueActivity activity = PlayQueueActivity.this;
                        final String title = EffectsUtils.getTitle(getService());
                        // First tries a search intent aimed at the video app's package. If
                        // building or starting it throws, it falls back to a web search URL with
                        // the URI-encoded title.
                        try {
                            final Intent intent = new Intent(Intent.ACTION_SEARCH);
                            intent.setPackage("com.google.android.youtube");
                            intent.putExtra("query", title);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            IntentUtils.startActivitySafely(activity, intent, R.string.no_app_found);
                            break;
                        } catch (Exception e) {
                            IntentUtils.startActivitySafely(activity,
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(title))),
                                    R.string.no_app_found);
                            break;
                        }
                    }
                    case R.string.share:
                        shareCurrentSong();
                        break;
                    case R.string.show_embedded_lyrics:
                        loadLyrics();
                        break;
                    case R.string.show_rating:
                        loadRating();
                        break;
                    case R.string.sleep_timer:
                        showSleepTimerDialog();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Lyrics loader id 40 is created or restarted like the rating loader; its callbacks show the
     * lyrics view when done.
     */
    protected final void loadLyrics() {
        if (getSupportLoaderManager().getLoader(40) == null) {
            getSupportLoaderManager().initLoader(40, null, new LyricsLoaderCallbacks());
            return;
        }
        getSupportLoaderManager().restartLoader(40, null, new LyricsLoaderCallbacks());
    }

    /**
     * An active timer opens the dialog to turn it off, and otherwise the picker opens. Both
     * dialogs use the tag Diag.
     */
    public final void showSleepTimerDialog() {
        if (EffectsUtils.isSleepTimerActive(getService())) {
            DialogHelper.showDialog(this, new TimerOffDialog(), "Diag");
            return;
        }
        DialogHelper.showDialog(this, SleepTimerDialog.newInstance(), "Diag");
    }

    /**
     * Ignored while a timer runs. Otherwise it stores the start time, duration and complete-song
     * flag in Settings, starts the service timer and toasts the minutes.
     */
    @Override
    public final void onDurationSet(final TimeDurationPicker picker, final long durationMs, final boolean completeSong) {
        if (!EffectsUtils.isSleepTimerActive(getService())) {
            Settings.getInstance(this).putLong("sleep_timer_started", System.currentTimeMillis());
            Settings.getInstance(this).putLong("sleep_timer_new", durationMs);
            Settings.getInstance(this).putBoolean("sleep_timer_complete", completeSong);
            final IMusicService musicService = getService();
            if (musicService != null) {
                try {
                    musicService.startSleepTimer(durationMs, completeSong);
                } catch (RemoteException e) {
                }
            }
            // The cast applies before the division, so 1800000 ms becomes 30 Minutes and any
            // leftover seconds are dropped.
            ToastUtils.show(this,
                    String.format(getString(R.string.sleep_timer_set),
                            String.format(Locale.getDefault(), "%d Minutes", (int) durationMs / 60000)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Every click is ignored until the service is bound. The back arrow and the options button act
     * only on an expanded panel. The playlist button plays or pauses while the panel is collapsed,
     * and toggles the queue when it is expanded.
     */
    @Override
    public void onClick(final View view) {
        if (service == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.back_arrow) {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                slidingPanel.setPanelState(PanelState.COLLAPSED);
            }
            return;
        }
        if (id == R.id.drag1) {
            expandPanel();
            return;
        }
        if (id == R.id.mini_btnPlay) {
            togglePlayback();
            return;
        }
        if (id == R.id.playoption) {
            if (slidingPanel.getPanelState() == PanelState.EXPANDED) {
                showPlayViewPopup(view);
            }
            return;
        }
        if (id == R.id.songimage) {
            toggleQueue();
            return;
        }
        switch (id) {
            case R.id.btnNext:
                EffectsUtils.skipNext(getService());
                return;
            case R.id.btnPlay:
                togglePlayback();
                return;
            case R.id.btnPlaylist:
                if (slidingPanel.getPanelState() != PanelState.EXPANDED) {
                    togglePlayback();
                    return;
                }
                toggleQueue();
                return;
            case R.id.btnPrevious:
                EffectsUtils.skipPrevious(getService());
                return;
            // The repeat and shuffle buttons only ask the service to change mode. Their icons are
            // repainted later by updateRepeatButton and updateShuffleButton, which the
            // MODE_CHANGED handler calls.
            case R.id.btnRepeat: {
                final IMusicService musicService = getService();
                if (musicService != null) {
                    try {
                        musicService.cycleRepeat();
                    } catch (RemoteException e) {
                        return;
                    }
                }
                return;
            }
            case R.id.btnShuffle: {
                final IMusicService musicService = getService();
                if (musicService != null) {
                    try {
                        musicService.toggleShuffle();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            case R.id.img_volume_down: {
                // Each volume button moves the bar by a tenth of its range, clamped to 0 and max.
                // At a max of 100, 95 plus 10 gives 100 and 5 minus 10 gives 0.
                final int max = volumeSeekBar.getMax();
                final int progress = volumeSeekBar.getProgress() - max / 10;
                setVolume(progress >= 0 ? progress : 0, max);
                return;
            }
            case R.id.img_volume_up: {
                final int max = volumeSeekBar.getMax();
                final int progress = volumeSeekBar.getProgress() + max / 10;
                setVolume(progress > max ? max : progress, max);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Applies the volume to the system stream or the service, as onProgressChanged does, and then
     * moves the bar itself.
     */
    private void setVolume(final int progress, final int max) {
        if (Settings.getInstance(this).useGlobalStream()) {
            setSystemVolume(progress, max);
        } else {
            EffectsUtils.setVolume(getService(), (float) progress / max);
        }
        volumeSeekBar.setProgress(progress);
    }

    /**
     * Scales the bar fraction to the stream's steps and truncates, so 50 of 100 on a 15-step
     * stream gives (int)7.5 = 7. A failure setting the stream is printed and ignored.
     */
    private void setSystemVolume(final int progress, final int max) {
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final int volume = (int) ((float) progress / max * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the music stream's level as a fraction of its range. Any failure reading it is
     * logged and reported as full volume, 1.0.
     */
    private float getSystemVolume() {
        final int streamVolume;
        final int streamMaxVolume;
        try {
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return 1.0F;
        }
        return (float) streamVolume / streamMaxVolume;
    }

    /**
     * Either fades the queue out over 400 ms and makes it INVISIBLE when the fade ends, or hides
     * the lyrics and fades the queue in with the playlist button tinted. The queue and the lyrics
     * therefore never show together.
     */
    private void toggleQueue() {
        if (queueContainer.getVisibility() != View.INVISIBLE && queueContainer.getVisibility() != View.GONE) {
            resetPlaylistButton(playlistButton);
            queueContainer.animate().alpha(0.0F).setDuration(400L).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(final Animator animator) {
                    super.onAnimationEnd(animator);
                    queueContainer.setVisibility(View.INVISIBLE);
                }
            });
            return;
        }
        lyricsScroll.setVisibility(View.INVISIBLE);
        queueContainer.setVisibility(View.VISIBLE);
        queueContainer.setAlpha(0.0F);
        // A listener is set on the fade-in too. ViewPropertyAnimator keeps its last listener, so
        // without this the fade-out's handler would hide the queue when the fade-in ends.
        queueContainer.animate().alpha(1.0F).setDuration(400L).setListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(final Animator animator) {
                super.onAnimationStart(animator);
            }

            @Override
            public final void onAnimationEnd(final Animator animator) {
                super.onAnimationEnd(animator);
            }
        });
        setTintedIcon(playlistButton, R.drawable.btn_playlist,
                new PorterDuffColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode.MULTIPLY));
    }

    /**
     * The filter is set on the button, so it tints whichever drawable the button shows until
     * resetPlaylistButton or setThemedIcon clears it.
     */
    private void setTintedIcon(final ImageButton button, final int drawableId, final PorterDuffColorFilter filter) {
        final Drawable drawable = ContextCompat.getDrawable(this, drawableId);
        button.setColorFilter(filter);
        button.setImageDrawable(drawable);
    }

    /**
     * Asks the service whether it is playing, then pauses or plays. Any exception is dropped, and
     * the buttons are updated from the service either way.
     */
    private void togglePlayback() {
        final IMusicService musicService = getService();
        if (musicService != null) {
            try {
                if (musicService.isPlaying()) {
                    musicService.pause();
                } else {
                    musicService.play(false);
                }
            } catch (Exception e) {
            }
        }
        updatePlayPauseButtons();
    }

    /**
     * Both the mini and the main play button show pause while playing and play otherwise.
     */
    public final void updatePlayPauseButtons() {
        if (EffectsUtils.isPlaying(getService())) {
            miniPlayButton.setImageResource(R.drawable.btn_pause_light);
            playButton.setImageResource(R.drawable.btn_pause_light);
            return;
        }
        miniPlayButton.setImageResource(R.drawable.btn_play_light);
        playButton.setImageResource(R.drawable.btn_play_light);
    }

    private static void resetPlaylistButton(final ImageButton button) {
        button.setImageResource(R.drawable.btn_playlist);
        button.clearColorFilter();
    }

    /**
     * Shows the dark icon for a dark theme and the light icon for a light one, and clears any
     * tint.
     */
    private void setThemedIcon(final ImageButton button, final int darkIcon, final int lightIcon) {
        if (!isLightTheme()) {
            button.setImageResource(darkIcon);
        } else {
            button.setImageResource(lightIcon);
        }
        button.clearColorFilter();
    }

    /**
     * An expanded or anchored panel collapses first. Otherwise normal back handling runs, and an
     * IllegalStateException from it is logged before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel != null && (slidingPanel.getPanelState() == PanelState.EXPANDED || slidingPanel.getPanelState() == PanelState.ANCHORED)) {
            slidingPanel.setPanelState(PanelState.COLLAPSED);
            return;
        }
        try {
            super.onBackPressed();
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
            finish();
        }
    }

    /**
     * Moves the album art pager without notifying the page listener
     */
    private void setPagerPosition(final int position) {
        // Skips negative indices and the page already shown. The page listener is detached around
        // setCurrentItem so this move is not taken as a user fling.
        if (position >= 0 && position != albumPager.getCurrentItem()) {
            albumPager.removeOnPageChangeListener(this);
            albumPager.setCurrentItem(position);
            albumPager.addOnPageChangeListener(this);
        }
    }

    /**
     * On devices whose Build.BRAND matches the checked string, the menu key press is consumed so
     * onKeyUp can open the menu. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND) || super.onKeyDown(keyCode, event);
    }

    /**
     * Before Honeycomb, any menu key release opens the options menu; later versions do so only on
     * the brand checked in onKeyDown.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (!DeviceUtils.hasHoneycomb()) {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
                openOptionsMenu();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND)) {
            openOptionsMenu();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Slider moves seek the service to the value, in milliseconds like the slider's max.
     */
    @Override
    public final void onValueChanged(final int value) {
        if (service == null) {
            return;
        }
        seekTo(value);
    }

    /**
     * Routes each changed preference key. Theme and tab keys recreate the activity, and display
     * keys repaint locally. Library filter keys broadcast a refresh, and most playback keys copy
     * the new value into the service through EffectsUtils.setPref. Unknown keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        switch (key) {
            case "tinted_navigation_bar":
                tintNavigationBar();
                return;
            // recreate() exists from Honeycomb. Before that, the activity finishes and restarts
            // itself with its own intent.
            case "tinted_status_bar": {
                if (DeviceUtils.hasHoneycomb()) {
                    recreate();
                    return;
                }
                final Intent intent = getIntent();
                finish();
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            // The base theme is applied before recreating, so the new instance starts with it.
            case "base_theme": {
                applyBaseTheme();
                if (DeviceUtils.hasHoneycomb()) {
                    recreate();
                    return;
                }
                final Intent intent = getIntent();
                finish();
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            case "show_seekbar_thumb":
                updateSeekbarThumb();
                return;
            case "keep_screen_on":
                updateKeepScreenOn();
                return;
            case "prefer_embedded":
                sendBroadcast(new Intent("MusicServicecom.example.musicplayer.xenon.META_CHANGED"));
                return;
            case "background":
                applyBackground();
                return;
            // Style 0 takes the artwork colors, so the art is reloaded before the background is
            // applied.
            case "mini_background":
                miniBackgroundMode = Settings.getInstance(this).getMiniBackground();
                if (miniBackgroundMode == 0) {
                    loadArtwork();
                }
                applyMiniPlayerBackground(ThemeManager.getInstance().getBackgroundColor());
                return;
            case "show_top_rated":
                sendBroadcast(new Intent("Main1.UPDATE_PLAYLIST_INTENT"));
                return;
            case "choose_tab": {
                if (DeviceUtils.hasHoneycomb()) {
                    recreate();
                    return;
                }
                final Intent intent = getIntent();
                finish();
                IntentUtils.startActivitySafely(this, intent, R.string.no_app_found);
                return;
            }
            case "show_all_audio":
            case "use_muted_color":
                sendBroadcast(new Intent("player.refresh").putExtra("card", true));
                return;
            case "stop_after_each_song":
                EffectsUtils.setPref(getService(), "stop_after_each_song", Settings.getInstance(this).stopAfterEachSong());
                return;
            case "pause_on_scroll":
                sendBroadcast(new Intent("Main1.LIST_CHANGED").putExtra("scroll", true));
                return;
            case "letter_placeholder":
                ArtworkLoader.getInstance(this).setLetterPlaceholder(Settings.getInstance(this).letterPlaceholder());
                return;
            // Any of the four gesture keys reloads the whole slot array.
            case "single_tap":
            case "double_tap":
            case "top_to_bottom":
            case "bottom_to_top":
                loadGestureActions();
                return;
            case "pause_on_phone_call":
                EffectsUtils.setPref(getService(), "pause_on_phone_call", Settings.getInstance(this).pauseOnPhoneCall());
                return;
            // Reloads the art from the new source and reads the queue again.
            case "use_artist_image_playing_view":
                useArtistImage = Settings.getInstance(this).useArtistImagePlayingView();
                loadArtwork();
                refreshQueue();
                return;
            case "use_artist_image_lock_screen":
                EffectsUtils.setPref(getService(), "use_artist_image_lock_screen",
                        Settings.getInstance(this).useArtistImageLockScreen());
                return;
            case "tint_notification":
                EffectsUtils.setPref(getService(), "tint_notification", Settings.getInstance(this).tintNotification());
                return;
            case "resume_after_phone_call":
                EffectsUtils.setPref(getService(), "resume_after_phone_call", Settings.getInstance(this).resumeAfterPhoneCall());
                return;
            case "ignore_other_apps":
                EffectsUtils.setPref(getService(), "ignore_other_apps", Settings.getInstance(this).ignoreOtherApps());
                return;
            case "blur_album_art_lock_screen":
                EffectsUtils.setPref(getService(), "blur_album_art_lock_screen",
                        Settings.getInstance(this).blurAlbumArtLockScreen());
                return;
            case "blur_album_art_widget":
                EffectsUtils.setPref(getService(), "blur_album_art_widget", Settings.getInstance(this).blurAlbumArtWidget());
                return;
            case "use_artist_image_widget":
                EffectsUtils.setPref(getService(), "use_artist_image_widget", Settings.getInstance(this).useArtistImageWidget());
                return;
            case "show_volume_controls":
                setupVolumeControls();
                return;
            case "show_eq":
                showEqualizer = Settings.getInstance(this).showEq();
                return;
            case "show_sleep_timer":
                showSleepTimer = Settings.getInstance(this).showSleepTimer();
                return;
            case "enable_lockscreen":
                EffectsUtils.setPref(getService(), "enable_lockscreen", Settings.getInstance(this).enableLockscreen());
                return;
            case "lock_screen_album_art":
                EffectsUtils.setPref(getService(), "lock_screen_album_art", Settings.getInstance(this).lockScreenAlbumArt());
                return;
            case "pause_on_disconnect":
                EffectsUtils.setPref(getService(), "pause_on_disconnect", Settings.getInstance(this).pauseOnDisconnect());
                return;
            case "obey_headset":
                EffectsUtils.setPref(getService(), "obey_headset", Settings.getInstance(this).obeyHeadset());
                return;
            case "pause_on_focus_lost":
                EffectsUtils.setPref(getService(), "pause_on_focus_lost", Settings.getInstance(this).pauseOnFocusLost());
                return;
            case "high_priority_mode":
                EffectsUtils.setPref(getService(), "high_priority_mode",
                        Settings.getInstance(this).getBoolean("high_priority_mode", true));
                return;
            case "resume_on_connect":
                EffectsUtils.setPref(getService(), "resume_on_connect", Settings.getInstance(this).resumeOnConnect());
                return;
            case "pause_on_bluetooth_disconnect":
                EffectsUtils.setPref(getService(), "pause_on_bluetooth_disconnect",
                        Settings.getInstance(this).getBoolean("pause_on_bluetooth_disconnect", true));
                return;
            case "flip_to_pause":
                EffectsUtils.setPref(getService(), "flip_to_pause", Settings.getInstance(this).flipToPause());
                return;
            case "shake":
                EffectsUtils.setPref(getService(), "shake", Settings.getInstance(this).shakeEnabled());
                return;
            case "support_plugin":
                EffectsUtils.setPref(getService(), "support_plugin", Settings.getInstance(this).supportPlugin());
                return;
            case "previous":
                EffectsUtils.setPref(getService(), "previous", Settings.getInstance(this).playPreviousEnabled());
                return;
            case "cross_fade":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).crossFade());
                return;
            case "cross_fade_songs":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).crossFadeSongs());
                return;
            case "margin_album_art":
                applyAlbumArtMargin();
                return;
            case "album_art_below_toolbar":
                albumArtBelowToolbar = Settings.getInstance(this).albumArtBelowToolbar("pluto");
                applyBackground();
                return;
            // Random play is sent to the service as true only for pro users with play_random on;
            // everyone else sends false.
            case "play_random": {
                final Settings settings = Settings.getInstance(this);
                EffectsUtils.setPref(getService(), key,
                        settings.isPro() && settings.getBoolean("play_random", false));
                return;
            }
            case "cross_fade_duration":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getString("cross_fade_duration", "1000"));
                return;
            case "single_press":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getSinglePressAction());
                return;
            case "triple_press":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getTriplePressAction());
                return;
            case "double_press":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getDoublePressAction());
                return;
            case "gapless":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).gapless());
                return;
            // The visibility is updated first, then the text is read for the current file.
            case "show_extra_info":
                updateExtraInfoVisibility();
                updateExtraInfo();
                return;
            case "hide_small_artist":
                sendRefreshBroadcast("refresh_artist");
                return;
            case "hide_short_tracks":
                sendRefreshBroadcast("refresh_track");
                return;
            case "hide_unknown_artist":
                sendRefreshBroadcast("refresh_artist");
                return;
            case "show_empty_genre":
                sendRefreshBroadcast("refresh_genre");
                return;
            case "show_total_tracks":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).showTotalTracks());
                return;
            case "service_timeout":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getServiceTimeout());
                return;
            case "flip_threshold":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getFlipThreshold());
                return;
            case "headset_connect_volume":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getHeadsetConnectVolume());
                return;
            case "shake_threshold":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).getShakeThreshold());
                return;
            case "previous_track_button":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).previousTrackButton());
                return;
            case "invert_notification":
                EffectsUtils.setPref(getService(), key, Settings.getInstance(this).invertNotification());
                break;
            default:
                break;
        }
    }

    /**
     * Only user changes go to the service. The rating loader's setRating arrives with fromUser
     * false and must not be written back.
     */
    @Override
    public void onRatingChanged(final RatingBar bar, final float rating, final boolean fromUser) {
        if (!fromUser) {
            return;
        }
        final IMusicService musicService = getService();
        if (musicService != null) {
            try {
                musicService.setRating(rating);
            } catch (RemoteException e) {
                return;
            }
        }
    }

    /**
     * Applies artwork colors for styles 0 and 1. Style 0 paints the header strip with the swatch's
     * RGB and the player texts with its title text color, and paints the mini player too when
     * miniBackgroundMode is 0. A null swatch falls back to applyDefaultColors. Palette errors are
     * printed and leave the colors as they were.
     */
    private void applyArtworkSwatch(final Palette.Swatch swatch, final Bitmap bitmap) {
        System.out.println("" + themeMode);
        switch (themeMode) {
            case 0:
                try {
                    if (swatch != null) {
                        final int[] colors = {swatch.getRgb(), swatch.getTitleTextColor()};
                        headerBackground.setBackgroundColor(colors[0]);
                        final int background = colors[0];
                        final int text = colors[1];
                        if (miniBackgroundMode == 0) {
                            backgroundView.setBackgroundColor(background);
                            setNavigationBarColor(background);
                            miniArtistText.setTextColor(text);
                            miniTitleText.setTextColor(text);
                        }
                        currentDurationText.setTextColor(colors[1]);
                        totalDurationText.setTextColor(colors[1]);
                        extraInfoText.setTextColor(colors[1]);
                        songCountText.setTextColor(colors[1]);
                        titleText.setTextColor(colors[1]);
                        currentArtistText.setTextColor(colors[1]);
                        // When the art is below the toolbar, the header row also takes the swatch
                        // color; otherwise it follows setViewBackground.
                        if (albumArtBelowToolbar) {
                            headerLayout.setBackgroundColor(colors[0]);
                            return;
                        }
                        setViewBackground(headerLayout);
                        return;
                    }
                    applyDefaultColors();
                    return;
                } catch (IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                    return;
                }
            // Style 1 keeps the strip translucent and restarts loader 5333 with new callbacks
            // holding this bitmap, so each song's art is blurred anew.
            case 1:
                headerBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent_little));
                getSupportLoaderManager().restartLoader(5333, null, new BlurLoaderCallbacks(bitmap));
                break;
            default:
                break;
        }
    }

    /**
     * Maps the tapped view to its adapter position and plays that entry. Views no longer bound to
     * a position are ignored.
     */
    private void onQueueItemClicked(final View view) {
        final int position = playQueueList.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION) {
            setQueuePosition(position);
        }
    }

    private void hideRating() {
        ratingContainer.setVisibility(View.INVISIBLE);
    }

    private void openCurrentAlbum() {
        goToAlbum(EffectsUtils.getAlbumId(getService()), EffectsUtils.getAlbum(getService()),
                EffectsUtils.getArtist(getService()));
    }

    private void openCurrentArtist() {
        goToArtist(EffectsUtils.getArtistId(getService()), EffectsUtils.getArtist(getService()));
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
    }

    /**
     * Fills the equalizer database with the default presets when it is empty
     */
    public static final class EqualizerPresetTask extends AsyncTask {
        /**
         * A weak reference, so a queued task does not keep the Context alive. The work is skipped
         * once the Context has been collected.
         */
        private final WeakReference<Context> contextRef;

        @Override
        protected final Object doInBackground(final Object[] params) {
            return createDefaultPresets();
        }

        @Override
        public final void onPostExecute(final Object result) {
            super.onPostExecute((Boolean) result);
        }

        public EqualizerPresetTask(final Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Counts the existing presets and inserts the fixed named list, each preset with seven
         * values. It inserts only when there is no cursor or the cursor has no rows, so running it
         * again adds no duplicates. An insert failure is printed and ends the run. The method
         * always returns null.
         */
        private Boolean createDefaultPresets() {
            final Context context = contextRef.get();
            if (context != null) {
                final EqualizerDatabase database = EqualizerDatabase.getInstance(context);
                final Cursor cursor = database.getPresetsCursor();
                boolean hasPresets = false;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        hasPresets = true;
                    }
                    cursor.close();
                }
                if (!hasPresets) {
                    try {
                        database.insertPreset("Flat", 16, 16, 16, 16, 16, 16, 16);
                        database.insertPreset("Bass Only", 31, 31, 31, 0, 0, 0, 31);
                        database.insertPreset("Treble Only", 0, 0, 0, 31, 31, 31, 0);
                        database.insertPreset("Rock", 16, 18, 16, 17, 19, 20, 22);
                        database.insertPreset("Grunge", 13, 16, 18, 19, 20, 17, 13);
                        database.insertPreset("Metal", 12, 16, 16, 16, 20, 24, 16);
                        database.insertPreset("Dance", 14, 18, 20, 17, 16, 20, 23);
                        database.insertPreset("Country", 16, 16, 18, 20, 17, 19, 20);
                        database.insertPreset("Jazz", 16, 16, 18, 18, 18, 16, 20);
                        database.insertPreset("Speech", 14, 16, 17, 14, 13, 15, 16);
                        database.insertPreset("Classical", 16, 18, 18, 16, 16, 17, 18);
                        database.insertPreset("Blues", 16, 18, 19, 20, 17, 18, 16);
                        database.insertPreset("Opera", 16, 17, 19, 20, 16, 24, 18);
                        database.insertPreset("Swing", 15, 16, 18, 20, 18, 17, 16);
                        database.insertPreset("Acoustic", 17, 18, 16, 19, 17, 17, 14);
                        database.insertPreset("New Age", 16, 19, 15, 18, 16, 16, 18);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    /**
     * Receives the queue that QueueLoader read. A non-empty result fills the art pager and the
     * list, then moves both to the playing index. An empty result clears both and goes to
     * onQueueEmpty.
     */
    private final class QueueLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            final QueueResult result = (QueueResult) data;
            // pagerItems decides whether the result counts as empty; queueItems is taken as given.
            if (result.pagerItems != null && !result.pagerItems.isEmpty()) {
                if (albumPager.getAdapter() == null) {
                    albumPager.setAdapter(new AlbumArtPagerAdapter(PlayQueueActivity.this, result.pagerItems,
                            PlayQueueActivity.this));
                } else {
                    ((AlbumArtPagerAdapter) albumPager.getAdapter()).setItems(result.pagerItems);
                }
                updateSongCount();
                // Keeps three pages on each side of the current one built.
                albumPager.setOffscreenPageLimit(3);
                if (playQueueAdapter != null) {
                    playQueueAdapter.setItems(result.queueItems);
                }
                // Scrolling the list to the playing row keeps the current song in view after each
                // reload.
                if (EffectsUtils.getQueueIndex(getService()) >= 0 && playQueueAdapter != null) {
                    setPagerPosition(EffectsUtils.getQueueIndex(getService()));
                    playQueueList.getLayoutManager().scrollToPosition(EffectsUtils.getQueueIndex(getService()));
                }
                return;
            }
            if (playQueueAdapter != null) {
                playQueueAdapter.setItems(new ArrayList());
            }
            if (albumPager.getAdapter() != null) {
                ((AlbumArtPagerAdapter) albumPager.getAdapter()).setItems(new ArrayList());
            }
            onQueueEmpty();
        }

        @Override
        public final Loader<QueueResult> onCreateLoader(final int id, final Bundle args) {
            return new QueueLoader(PlayQueueActivity.this, PlayQueueActivity.this);
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }

    /**
     * Holds the artwork bitmap to blur. A result with a drawable is shown and its transition
     * started over 500 ms; no result hides the blur view.
     */
    private final class BlurLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private Bitmap bitmap;

        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            final ArtworkResult result = (ArtworkResult) data;
            if (result != null && result.drawable != null) {
                blurImage.setImageDrawable(result.drawable);
                blurImage.setVisibility(View.VISIBLE);
                result.drawable.startTransition(500);
                return;
            }
            blurImage.setVisibility(View.INVISIBLE);
        }

        BlurLoaderCallbacks(final Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public final Loader<ArtworkResult> onCreateLoader(final int id, final Bundle args) {
            // Passes the blur view's current drawable, together with the new bitmap, to
            // BlurLoader.
            return new BlurLoader(PlayQueueActivity.this, blurImage.getDrawable(), bitmap);
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }

    /**
     * Missing or empty lyrics show the no_embedded_lyrics_found text instead. Either way, the
     * lyrics view replaces the queue and the playlist button loses its tint.
     */
    private final class LyricsLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            final String lyrics = (String) data;
            if (lyrics != null && !lyrics.isEmpty()) {
                lyricsText.setText(lyrics);
            } else {
                final String text = getString(R.string.no_embedded_lyrics_found);
                lyricsText.setText(text);
            }
            lyricsScroll.setVisibility(View.VISIBLE);
            queueContainer.setVisibility(View.INVISIBLE);
            resetPlaylistButton(playlistButton);
        }

        @Override
        public final Loader<String> onCreateLoader(final int id, final Bundle args) {
            return new LyricsLoader(PlayQueueActivity.this, PlayQueueActivity.this);
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }

    /**
     * A null rating leaves the bar and container as they are. Any value is shown and makes the
     * container visible.
     */
    private final class RatingLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public final void onLoadFinished(final Loader loader, final Object data) {
            final Float rating = (Float) data;
            if (rating != null) {
                ratingBar.setRating(rating);
                if (ratingContainer.getVisibility() != View.VISIBLE) {
                    ratingContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final Loader<Float> onCreateLoader(final int id, final Bundle args) {
            return new RatingLoader(PlayQueueActivity.this, getService());
        }

        @Override
        public final void onLoaderReset(final Loader loader) {
        }
    }

    /**
     * Hides the lyrics on a double tap
     */
    public final class LyricsGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true claims the double tap for hiding the lyrics.
         */
        @Override
        public final boolean onDoubleTap(final MotionEvent event) {
            hideLyrics();
            return true;
        }
    }

    /**
     * Maps each service broadcast to the refresh it needs. Queue changes reload the queue, and
     * mode changes read repeat and shuffle from the extras, using 0 when an extra is missing. Meta
     * changes refresh the panel and track, play-state changes update the buttons, and
     * volume_change updates the volume bar.
     */
    final class PlaybackStatusReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // The id extra is read only for logging, and it is -1 when absent.
            final long id = intent.getLongExtra("id", -1L);
            Log.d("A", "Received intent for action " + intent.getAction() + " for id: " + id);
            Log.d("PlayQueueActivity", "MusicUtilsBroadCastReceiver.onReceive action=" + intent.getAction());
            if ("MusicServicecom.example.musicplayer.xenon.QUEUE_CHANGED".equals(action)) {
                refreshQueue();
                return;
            }
            if ("MusicServicecom.example.musicplayer.xenon.MODE_CHANGED".equals(action)) {
                final int repeatMode = intent.getIntExtra("repeat_mode", 0);
                final int shuffleMode = intent.getIntExtra("shuffle_mode", 0);
                updateShuffleButton(shuffleMode);
                updateRepeatButton(repeatMode);
                return;
            }
            if ("MusicServicecom.example.musicplayer.xenon.META_CHANGED".equals(action)) {
                updatePanelState();
                updateTrackInfo();
                return;
            }
            if ("MusicServicecom.example.musicplayer.xenon.PLAYSTATE_CHANGED".equals(action)) {
                updatePlayPauseButtons();
                return;
            }
            if ("volume_change".equals(action)) {
                updateVolumeBar();
            }
        }
    }

    /**
     * Refreshes the progress display while the activity is alive
     */
    private static final class ProgressHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep a destroyed activity alive.
         */
        private final WeakReference<PlayQueueActivity> activityRef;

        public ProgressHandler(final PlayQueueActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(final Message message) {
            // Each message refreshes the progress and schedules the next one after the delay that
            // updateProgress returns. The loop ends when the activity is gone or onDestroy removes
            // the message.
            if (message.what == 1 && activityRef.get() != null) {
                activityRef.get().queueNextRefresh(activityRef.get().updateProgress());
            }
        }
    }
}
