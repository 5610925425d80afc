package us.syvitro.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default SharedPreferences, the store the preference screens write.
 */
public abstract class BasePrefs {

	/** Default tap and swipe actions 0..5, used when the stored value is not a number. */
	private static final int[] DEFAULT_ACTIONS = {1, 0, 2, 3, 0, 2};

	/** The application context the store belongs to. */
	final Context context;

	protected final SharedPreferences prefs;

	protected BasePrefs(Context appContext) {
		context = appContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public final SharedPreferences getPreferences() {
		return prefs;
	}

	public final boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public final String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public final void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public final void putLong(String key, long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public final void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public final void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	protected final String getPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	protected final boolean getPref(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * A ListPreference stores its value as a String, so a stored String is parsed.
	 */
	protected final int getPref(String key, int defValue) {
		Object value = prefs.getAll().get(key);
		if (value instanceof String) {
			return DeviceUtils.parseOrDefault((String) value, defValue);
		}
		return value instanceof Integer ? (Integer) value : defValue;
	}

	protected final void setPref(String key, boolean value) {
		putBoolean(key, value);
	}

	protected final void setPref(String key, String value) {
		putString(key, value);
	}

	protected final boolean isTablet() {
		return DeviceUtils.isLargeScreen(context);
	}

	protected final int parseTapAction(String value, int action) {
		return DeviceUtils.parseOrDefault(value, action >= 0 && action < DEFAULT_ACTIONS.length ? DEFAULT_ACTIONS[action] : 0);
	}
}
