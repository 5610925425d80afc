package us.syvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's configuration values by key. The shipped store is empty.
 */
public final class AppConfig {

    private final SharedPreferences store;

    private AppConfig(Context context) {
        store = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance(Context context) {
        return new AppConfig(context);
    }

    /** Null when the store holds no value for the key. */
    public String getString(String key) {
        return store.getString(key, null);
    }
}
