/*
 * Holds the app's user settings behind one lazily created instance that wraps the application
 * context and reads values through the base class's getPref, most with a default given inline.
 * Static methods work without that instance on a private preferences file named "ignore". That
 * file keeps audio-effect flags, the initial folder and two delimited strings: ignored song keys,
 * each ending in a comma, and excluded folders, each ending in "%,". Add methods append to those
 * strings, list and array methods strip the trailing delimiter and split, and remove methods cut
 * whole entries with a regular expression. Numeric settings stored as text are parsed with a fixed
 * fallback, and several defaults depend on flavor, screen size or orientation.
 */
package us.syvitro.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.ankit.musicplayer.xenon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import us.syvitro.model.Song;
import us.syvitro.model.Tab;
import us.syvitro.resources.Colors;
import us.syvitro.resources.DialogStrings;
import us.syvitro.utils.PermissionHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class Settings extends BasePrefs {

	/**
	 * Shared by every caller and replaced whenever getInstance sees a different application
	 * context.
	 */
	private static Settings instance = null;

	/**
	 * Boxed defaults, unboxed when passed to the boolean getPref overloads below.
	 */
	public static final Boolean defaultOffA = false;
	public static final Boolean defaultOnA = true;
	public static final Boolean defaultOffB = false;
	public static final Boolean defaultOnB = true;
	public static final Boolean defaultOffC = false;
	public static final Boolean defaultOnC = true;

	/** Theme and accent colours seeded on first run. */
	public static final int DEFAULT_PRIMARY_THEME = 0xFF212121;
	/**
	 * Both colours are opaque ARGB values, with the top byte 0xFF.
	 */
	public static final int DEFAULT_SECONDARY_THEME = 0xFFFF4081;

	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Keyed by tab id. A lookup of an id that was never put returns 0, which getVisibleTabs then
	 * uses as the tab's title.
	 */
	private static final SparseIntArray tabIdMap = new SparseIntArray();

	// Maps tab ids to their title string resources.
	static {
		// Ids 0 to 7 each get one entry; the order of the puts has no effect on lookups.
		tabIdMap.put(0, DialogStrings.H);
		tabIdMap.put(1, DialogStrings.b);
		tabIdMap.put(2, DialogStrings.d);
		tabIdMap.put(4, DialogStrings.x);
		tabIdMap.put(5, DialogStrings.G);
		tabIdMap.put(3, DialogStrings.m);
		tabIdMap.put(6, DialogStrings.l);
		tabIdMap.put(7, DialogStrings.p);
	}

	/**
	 * Created lazily on first use, with no locking. The application context is held so the
	 * singleton does not keep an activity alive; another application context gets a new instance.
	 */
	public static Settings getInstance(Context context) {
		// Because && binds tighter than ||, a null context with an existing instance returns that
		// instance. A null context with no instance reaches the constructor, which dereferences
		// it.
		if (instance == null || context != null && instance.context != context.getApplicationContext()) {
			instance = new Settings(context);
		}
		return instance;
	}

	public final int getServiceTimeout() {
		try {
			// The value is stored as text, so anything that is not an integer falls back to 1.
			int timeout = Integer.parseInt(getServiceTimeoutString());
			Log.e("TIMEOUT", String.valueOf(timeout));
			return timeout;
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * Stored as a string with default "1"; getServiceTimeout parses it.
	 */
	public final String getServiceTimeoutString() {
		return getPref("service_timeout", "1");
	}

	private Settings(Context context) {
		// The base class gets the application context first, so the instance is fully built before
		// it is handed to ThemeManager on the next line.
		super(context.getApplicationContext());
		ThemeManager.getInstance().load(this);
	}

	public static boolean isEqualizerEnabled(Context context) {
		// Effect flags live in the separate "ignore" file rather than the instance's own
		// preferences, so these reads need only a context. Each effect defaults to off.
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		return pref.getBoolean("equalizer", false);
	}

	public static boolean isBassBoostEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		return pref.getBoolean("bassboost", false);
	}

	public static boolean isVirtualizerEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		return pref.getBoolean("virtualizer", false);
	}

	public static boolean isReverbEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		return pref.getBoolean("reverb", false);
	}

	public static boolean isLoudnessEnhancerEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);
		return pref.getBoolean("loudness_enhancer", false);
	}

	public static void setEqualizerEnabled(Context context, boolean value) {
		// The effect setters use apply, which writes asynchronously, while the list methods
		// further down use commit, which writes before returning.
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		editor.putBoolean("equalizer", value);
		editor.apply();
	}

	public static void setBassBoostEnabled(Context context, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		editor.putBoolean("bassboost", value);
		editor.apply();
	}

	public static void setVirtualizerEnabled(Context context, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		editor.putBoolean("virtualizer", value);
		editor.apply();
	}

	public static void setReverbEnabled(Context context, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		editor.putBoolean("reverb", value);
		editor.apply();
	}

	public static void setLoudnessEnhancerEnabled(Context context, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();
		editor.putBoolean("loudness_enhancer", value);
		editor.apply();
	}

	public static void addIgnoredSong(Song song, final Activity activity, boolean isPermissionDenied) {
		// With permission denied, nothing is written and a permission request is made instead.
		if (!isPermissionDenied) {
			String ignore = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");

			System.out.println(ignore);
			// Each key is written with a trailing comma, so a key that itself contains a comma
			// would be split into pieces by getIgnoredList. For example, adding key 12 and then
			// key 7 to an empty value stores "12,7,". A key already in the list is appended again.
			String key = String.format("%s,", song.getKey());
			System.out.println(key);
			ignore = ignore.concat(key);
			SharedPreferences.Editor editor = activity.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();

			editor.putString("ignoreall", ignore);

			// The write finishes before the confirmation toast is shown.
			editor.commit();
			ToastUtils.show(activity, activity.getString(DialogStrings.a, song.getTitle()), Toast.LENGTH_LONG);
		} else {
			PermissionHelper.requestPermissions(activity);
		}
	}

	public static void addExcludedFolder(String path, Context context) {
		String excluded = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", "");

		System.out.println(excluded);
		// The doubled percent sign is the format escape for one literal "%", so path /a is stored
		// as "/a%,".
		String excl = String.format("%s%%,", path);
		System.out.println(excl);
		excluded = excluded.concat(excl);
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();

		editor.putString("excluded", excluded);
		// The toast is raised before commit, and the write then completes synchronously.
		ToastUtils.show(context, context.getString(DialogStrings.u, path), Toast.LENGTH_LONG);
		editor.commit();
	}

	public static String getIgnoredAll(Context context) {
		return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", "");
	}

	public static String getInitialDir(Context context) {
		// Falls back to the external storage root read when this class was loaded.
		return context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("initial_dir", externalStorageDir);
	}

	public static void setInitialDir(Context context, String path) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).edit();

		editor.putString("initial_dir", path);
		editor.commit();
	}

	public static ArrayList<String> getIgnoredList(Context context) {
		String ignored = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("ignoreall", null);

		// A null (never stored) or shorter value gives null rather than an empty list. After every
		// entry is removed, the stored value is "", which also gives null.
		if (ignored != null && ignored.length() >= 2) {
			// Drops the final comma so split yields no empty last piece; "12,7," becomes "12,7"
			// and then the list [12, 7].
			ignored = ignored.substring(0, ignored.length() - 1);
			String[] values = ignored.split(",");
			return new ArrayList<>(Arrays.asList(values));
		}
		return null;
	}

	public static ArrayList<String> getExcludedList(Context context) {
		String excluded = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);

		// Every entry ends in "%,", so the shortest non-empty list is a one-character path plus
		// those two characters.
		if (excluded != null && excluded.length() >= 3) {
			// Removes the trailing "%," and splits on the same pair; "/a%,/b%," becomes "/a%,/b"
			// and then the list [/a, /b].
			excluded = excluded.substring(0, excluded.length() - 2);
			String[] values = excluded.split("%,");
			return new ArrayList<>(Arrays.asList(values));
		}
		return null;
	}

	public static String[] getExcludedArray(Context context, String includeFolder, String includeFolder2) {
		String excluded = context.getSharedPreferences("ignore", Context.MODE_PRIVATE).getString("excluded", null);

		if (excluded != null && excluded.length() >= 2) {
			// Only the final comma is dropped, so each entry keeps its "%". For example,
			// "/a%,/b%," with include folder /c becomes the array [/a%, /b%, /c%].
			excluded = excluded.substring(0, excluded.length() - 1);
			// The include folders are appended only when an excluded list exists; with no stored
			// list the method returns null and ignores both.
			if (includeFolder != null) {
				excluded += "," + includeFolder + "%";
			}
			if (includeFolder2 != null) {
				excluded += "," + includeFolder2 + "%";
			}
			return excluded.split(",");
		}
		return null;
	}

	/**
	 * Removes every whole entry song + ",", not the tail of a longer one. Does nothing when no list
	 * has been stored.
	 */
	public static void removeIgnoredSong(String song, Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);

		String ignored = pref.getString("ignoreall", null);
		if (ignored != null) {
			// The lookbehind anchors each match at the start of the string or just after a comma,
			// and Pattern.quote makes the key literal. For example, removing 12 from "12,112,7,"
			// gives "112,7,", leaving 112 intact.
			ignored = ignored.replaceAll("(?<=^|,)" + Pattern.quote(song) + ",", "");
			System.out.println(ignored);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("ignoreall", ignored);

			editor.commit();
		}
	}

	public static void removeExcludedFolder(String folder, Context context) {
		SharedPreferences pref = context.getSharedPreferences("ignore", Context.MODE_PRIVATE);

		String excluded = pref.getString("excluded", null);
		if (excluded != null) {
			// Stored folder entries end in "%,", so this pattern matches an entry only when the
			// folder passed in carries that trailing "%".
			excluded = excluded.replaceAll("(?<=^|,)" + Pattern.quote(folder) + ",", "");
			System.out.println(excluded);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("excluded", excluded);

			editor.commit();
		}
	}

	public final boolean preferOnline() {
		return getPref("prefer_online", false);
	}

	public final int getDefaultPage() {
		int page;

		try {
			// The page is stored as text; both a missing value and a non-numeric one give page 7.
			page = Integer.parseInt(getPref("default_page", "7"));
		} catch (NumberFormatException ignored) {
			page = 7;
		}
		return page;
	}

	public final int getTapAction(int action) {
		String opt;
		// Actions 0 to 5 each read their own key with its own default. Any other action passes an
		// empty string to parseTapAction together with the action.
		switch (action) {
			case 0:
				opt = getPref("single_tap", "1");
				break;
			case 1:
				opt = getPref("double_tap", "0");
				break;
			case 2:
				opt = getPref("top_to_bottom", "2");
				break;
			case 3:
				opt = getPref("bottom_to_top", "3");
				break;
			case 4:
				opt = getPref("swipe_gesture", "0");
				break;
			case 5:
				opt = getPref("swipe_gesture_right", "2");
				break;
			default:
				opt = "";
				break;
		}

		return parseTapAction(opt, action);
	}

	public final boolean shakeEnabled() {
		return getPref("shake", false);
	}

	public final boolean enableLockscreen() {
		return getPref("enable_lockscreen", true);
	}

	public final boolean preferEmbedded() {
		return getPref("prefer_embedded", false);
	}

	public final boolean pauseOnDisconnect() {
		return getPref("pause_on_disconnect", true);
	}

	public final boolean supportPlugin() {
		return getPref("support_plugin", true);
	}

	public final boolean flipToPause() {
		return getPref("flip_to_pause", false);
	}

	public final boolean resumeOnConnect() {
		return getPref("resume_on_connect", true);
	}

	public final boolean obeyHeadset() {
		return getPref("obey_headset", true);
	}

	public final boolean letterPlaceholder() {
		// The stored value is read only when the device check passes; otherwise the result is
		// false whatever is stored.
		return DeviceUtils.supportsLetterPlaceholder() && getPref("letter_placeholder", false);
	}

	public final boolean showAllAudio() {
		return getPref("show_all_audio", false);
	}

	public final boolean hideShortTracks() {
		return getPref("hide_short_tracks", false);
	}

	public final boolean pauseOnPhoneCall() {
		// Uses the boxed constant as its default, which is true.
		return getPref("pause_on_phone_call", defaultOnA);
	}

	public final boolean playPreviousEnabled() {
		return getPref("previous", false);
	}

	public final boolean pauseOnFocusLost() {
		return getPref("pause_on_focus_lost", defaultOnC);
	}

	public final boolean resumeAfterPhoneCall() {
		return getPref("resume_after_phone_call", defaultOnB);
	}

	public final boolean lockScreenAlbumArt() {
		return getPref("lock_screen_album_art", true);
	}

	/**
	 * Flavors "free", "pluto" and "plutopro" default to style 2, and all others to style 0. The
	 * same values are used when the stored text is not a number. A null flavor throws, because
	 * switch on a String dereferences it.
	 */
	public final int getBackgroundStyle(String flavor) {
		int backgroundPref;
		try {
			String back;

			// "ellipse" and any unlisted flavor both use "0"; only the three named flavors use
			// "2".
			switch (flavor) {
				case "free":
				case "pluto":
				case "plutopro":
					back = "2";
					break;
				case "ellipse":
					back = "0";
					break;
				default:
					back = "0";
					break;
			}
			backgroundPref = Integer.parseInt(getPref("background", back));
			Log.e("background", String.valueOf(backgroundPref));
		} catch (NumberFormatException e) {
			switch (flavor) {
				case "free":
				case "pluto":
				case "plutopro":
					backgroundPref = 2;
					break;
				case "ellipse":
				default:
					backgroundPref = 0;
					break;
			}
		}
		return backgroundPref;
	}

	public final int getMiniBackground() {
		int backgroundPref;
		try {
			// Falls back to style 1 when the stored text is not a number.
			backgroundPref = Integer.parseInt(getPref("mini_background", "1"));
			Log.e("background", String.valueOf(backgroundPref));
		} catch (NumberFormatException e) {
			backgroundPref = 1;
		}
		return backgroundPref;
	}

	public final boolean ignoreOtherApps() {
		return getPref("ignore_other_apps", defaultOffB);
	}

	public final boolean showTotalTracks() {
		// Short-circuits, so on a non-tablet the stored value is never read.
		return isTablet() && getPref("show_total_tracks", true);
	}

	public final List<Tab> getVisibleTabs(boolean fromTabEditor, boolean isMaterial) {
		List<Tab> visibleTabs = new ArrayList<>();
		String pref_string;
		if (isMaterial) {
			// Default layouts as "id:flag" pairs joined by ";". The material order has no id 5 and
			// places 7 after 4.
			pref_string = "0:y;1:y;2:y;6:y;4:y;7:y;3:y";
		} else {
			pref_string = "0:y;1:y;2:y;3:y;4:y;5:y;6:y";
		}
		try {
			String chosen = getPref("choose_tab", pref_string);
			if (isMaterial) {
				// In material mode every character "5" in the stored text becomes "7", mapping tab
				// 5 onto tab 7; for example "0:y;5:n" becomes "0:y;7:n".
				pref_string = chosen.replaceAll("5", "7");
			} else {
				pref_string = chosen;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] tabs = pref_string.split(";");
		for (String tab : tabs) {
			String[] parts = tab.split(":");
			// Pieces that do not split into exactly an id and a flag are skipped.
			if (parts.length == 2) {
				try {
					final int id = Integer.parseInt(parts[0]);
					final int title = tabIdMap.get(id);
					// Only the exact flag "y" marks a tab visible; any other flag hides it.
					final boolean visible = "y".equals(parts[1]);
					Tab theTab = new Tab(id, title, visible);
					// When fromTabEditor is false, every parsed tab is returned; when it is true,
					// hidden tabs are dropped. Either way the stored order is kept.
					if (!fromTabEditor) {
						visibleTabs.add(theTab);
					} else {
						if (theTab.isVisible()) {
							visibleTabs.add(theTab);
						}
					}
				} catch (Exception e) {
					// A non-numeric id is logged and only that piece is skipped.
					Log.e("Error", e.getMessage());
				}
			}
		}

		return visibleTabs;
	}

	public final boolean isTabHidden(String key) {
		if (isTablet()) {
			// Mode 0 means hidden. An unset key defaults to mode 5 on tablets and mode 3
			// elsewhere, so an unset key is never hidden.
			return getPref(key, 5) == 0;
		} else {
			return getPref(key, 3) == 0;
		}
	}

	public final boolean isTabShown(String key) {
		int mode;
		if (isTablet()) {
			mode = getPref(key, 5);
		} else {
			mode = getPref(key, 3);
		}

		// Only modes 1, 2 and 3 count as shown. An unset key is therefore shown on a phone
		// (default 3) but not on a tablet (default 5).
		return mode == 1 || mode == 3 || mode == 2;
	}

	/**
	 * The comparison ignores case here, unlike the exact-match switches on flavor elsewhere.
	 */
	public final int getPlaylistLayout(String flavor) {
		// A null flavor throws here, since equalsIgnoreCase is called on it.
		if (flavor.equalsIgnoreCase("free")) {
			return getPref("playlist_layout", 3);
		} else {
			return getPref("playlist_layout", 0);
		}
	}

	/**
	 * Shared default for tab modes: 5 on tablets, 3 elsewhere, matching isTabHidden and
	 * isTabShown.
	 */
	private int getTabMode(String key) {
		if (isTablet()) {
			return getPref(key, 5);
		} else {
			return getPref(key, 3);
		}
	}

	public final int getTabColor(String key, boolean isLight) {
		// Modes outside 0 to 5 keep this initial colour.
		int color = Colors.n;
		switch (getTabMode(key)) {
			case 0:
				// Each mode picks between two colours: the first when no custom theme is active
				// and the style is not light, the second otherwise.
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.r : Colors.q;
				break;
			case 1:
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.n : Colors.m;
				break;
			case 2:
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.p : Colors.o;
				break;
			case 3:
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.l : Colors.k;
				break;
			case 4:
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.z : Colors.y;
				break;
			case 5:
				color = !ThemeManager.getInstance().customTheme && !isLight ? Colors.x : Colors.w;
				break;
		}
		return color;
	}

	public final boolean useGlobalStream() {
		return getPref("use_global_stream", true);
	}

	public final boolean loadAlbumArt() {
		return getPref("load_album_art", true);
	}

	public final boolean stopAfterEachSong() {
		return getPref("stop_after_each_song", false);
	}

	public final String getArtistSortOrder() {
		return getPref("artist_sort_order", "artist_key");
	}

	public final String getAlbumSongSortOrder() {
		return getPref("album_song_sort_order", "track, title_key");
	}

	public final String getSongSortOrder() {
		return getPref("song_sort_order", "title_key");
	}

	public final boolean isTabEnabled(String key) {
		// The second check reads the fixed key "use", shared by every tab, not the key passed in.
		return getTabMode(key) != 0 && getPref("use", true);
	}

	public final int getPlayerMode(Context context, String key) {
		int def;
		// Defaults are 6 for a large landscape screen, 4 for a large portrait screen or any other
		// landscape screen, and 3 otherwise.
		if (DeviceUtils.isLargeScreen(context)) {
			if (DeviceUtils.isLandscape(context)) {
				def = 6;
			} else {
				def = 4;
			}
		} else if (DeviceUtils.isLandscape(context)) {
			def = 4;
		} else {
			def = 3;
		}

		return getPref(key, def);
	}

	public final void setAlbumArtist(boolean albumArtist) {
		setPref("album_artist", albumArtist);
	}

	public final boolean crossFade() {
		// Both cross-fade switches need isTablet to be true before the stored value is read.
		return isTablet() && getPref("cross_fade", false);
	}

	public final boolean crossFadeSongs() {
		return isTablet() && getPref("cross_fade_songs", false);
	}

	public final int getCrossFadeDuration() {
		int duration;
		// Stored as text and parsed; the fallback 1000 matches the stored default.
		String dur = getPref("cross_fade_duration", "1000");
		try {
			duration = Integer.parseInt(dur);
			Log.e("theme", String.valueOf(duration));
		} catch (NumberFormatException e) {
			duration = 1000;
		}
		return duration;
	}

	public final String getSinglePressAction() {
		return getPref("single_press", "0");
	}

	public final int getSinglePressValue() {
		String action = getSinglePressAction();
		// The parse fallback is 0 for all three press actions, even though the double and triple
		// stored defaults are "1" and "2".
		return DeviceUtils.parseOrDefault(action, 0);
	}

	public final String getDoublePressAction() {
		return getPref("double_press", "1");
	}

	public final int getDoublePressValue() {
		String action = getDoublePressAction();
		return DeviceUtils.parseOrDefault(action, 0);
	}

	public final String getTriplePressAction() {
		return getPref("triple_press", "2");
	}

	public final int getTriplePressValue() {
		String action = getTriplePressAction();
		return DeviceUtils.parseOrDefault(action, 0);
	}


	public final void setExternalSdUri(Uri uri) {
		// Stored as the Uri's string form; a null uri throws here.
		setPref("external_sd_uri", uri.toString());
	}

	public final boolean gapless() {
		// Gapless is reported only when the device supports it and the user enabled it.
		return DeviceUtils.supportsGapless() && getPref("gapless", false);
	}

	public final boolean showSleepTimer() {
		return getPref("show_sleep_timer", false);
	}

	public final boolean showEq() {
		return getPref("show_eq", false);
	}

	public final boolean useArtistImageLockScreen() {
		return getPref("use_artist_image_lock_screen", false);
	}

	public final boolean useArtistImagePlayingView() {
		return getPref("use_artist_image_playing_view", false);
	}

	public final boolean useArtistImageWidget() {
		return getPref("use_artist_image_widget", false);
	}

	public final boolean blurAlbumArtWidget() {
		return getPref("blur_album_art_widget", false);
	}

	public final boolean blurAlbumArtLockScreen() {
		return getPref("blur_album_art_lock_screen", false);
	}

	public final boolean isPermissionDenied() {
		return getPref("permission_denied", false);
	}

	public final void setPermissionDenied() {
		setPref("permission_denied", true);
	}

	public final float getShakeThreshold() {
		// The thresholds and volume are read and written directly on prefs as floats, so they must
		// always be stored with putFloat, as the setters here do.
		return prefs.getFloat("shake_threshold", 8f);
	}

	public final void setShakeThreshold(float value) {
		// commit writes before returning, so a read right after sees the new value.
		prefs.edit().putFloat("shake_threshold", value).commit();
	}

	public final float getFlipThreshold() {
		return prefs.getFloat("flip_threshold", 10f);
	}

	public final void setFlipThreshold(float value) {
		prefs.edit().putFloat("flip_threshold", value).commit();
	}

	public final float getHeadsetConnectVolume() {
		return prefs.getFloat("headset_connect_volume", 1f);
	}

	public final void setHeadsetConnectVolume(float value) {
		prefs.edit().putFloat("headset_connect_volume", value).commit();
	}

	public final boolean invertNotification() {
		return getPref("invert_notification", false);
	}

	public final boolean previousTrackButton() {
		return getPref("previous_track_button", true);
	}

	public final boolean tintNotification() {
		return getPref("tint_notification", false);
	}

	public final boolean albumArtBelowToolbar(String flavor) {
		// Only the exact flavor "free" defaults to true. A null flavor throws because switch on a
		// String dereferences it.
		switch (flavor) {
			case "free":
				return getPref("album_art_below_toolbar", true);
			default:
				return getPref("album_art_below_toolbar", false);
		}
	}

	/**
	 * The pro version is another app; nothing in this one sets the key.
	 */
	public final boolean isPro() {
		return getPref("proversion", false);
	}

	public final int getThemeColor() {
		// Colours are stored as ints, with the first-run constants as fallbacks.
		return getPref("theme_color_new", DEFAULT_PRIMARY_THEME);
	}

	public final int getThemeColorPosition() {
		return getPref("theme_color_position", 0);
	}

	public final void setPrimaryTheme(int color) {
		// Writes through the base class's putInt under the same key that getThemeColor reads.
		putInt("theme_color_new", color);
	}

	public final int getAccentColor() {
		return getPref("accent_color", DEFAULT_SECONDARY_THEME);
	}

	public final int getAccentColorPosition() {
		return getPref("accent_color_position", 0);
	}

	public final void setSecondaryTheme(int color) {
		putInt("accent_color", color);
	}

	/**
	 * The drawable picked by position in the theme background list.
	 */
	public final int getBackgroundDrawable(Context context) {
		// The theme background position stored under "theme_background_pos" indexes this resource
		// array.
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.theme_backgrounds);
		// R.drawable.alive is returned when the entry at that position holds no resource id.
		int res = backgrounds.getResourceId(getPref("theme_background_pos", 0), R.drawable.alive);
		// The TypedArray is recycled once the id has been read, and it is not touched after that.
		backgrounds.recycle();
		return res;
	}

	/**
	 * A colour background is the theme colour.
	 */
	public final int getBackgroundColor() {
		return getThemeColor();
	}

	public final String getAlbumSortOrder() {
		return getPref("album_sort_order", "album_key");
	}

	public final String getPlaylistSongSortOrder() {
		return getPref("playlist_song_sort_order", "play_order");
	}

	public final boolean startOnConnect() {
		return getPref("start_on_connect", false);
	}
}
