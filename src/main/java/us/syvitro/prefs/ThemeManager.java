package us.syvitro.prefs;

import android.content.SharedPreferences;

/**
 * The current theme's colours and flags, reloaded from Settings whenever the store changes.
 */
public final class ThemeManager implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static ThemeManager instance;

	public boolean isDark;

	/** True once a theme colour other than the default is picked. */
	public boolean customTheme;

	private Settings settings;
	private int primaryColor = Settings.DEFAULT_PRIMARY_THEME;
	private int accentColor = Settings.DEFAULT_SECONDARY_THEME;
	private int backgroundColor = Settings.DEFAULT_PRIMARY_THEME;
	private boolean drawableBackground;

	public static ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public static ThemeManager getTheme() {
		return getInstance();
	}

	/**
	 * Called by Settings when it is created. A colour pick or a theme change is a store change,
	 * so the values follow it.
	 */
	void load(Settings settings) {
		this.settings = settings;
		settings.getPreferences().registerOnSharedPreferenceChangeListener(this);
		reload();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		reload();
	}

	private void reload() {
		primaryColor = settings.getThemeColor();
		accentColor = settings.getAccentColor();
		backgroundColor = settings.getBackgroundColor();
		customTheme = primaryColor != Settings.DEFAULT_PRIMARY_THEME;
		isDark = "1".equals(settings.getString("base_theme", "0"));
		drawableBackground = settings.getPreferences().contains("theme_background_pos");
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public int getAccentColor() {
		return accentColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** True once a background drawable is picked; until then the background is a colour. */
	public boolean hasDrawableBackground() {
		return drawableBackground;
	}
}
