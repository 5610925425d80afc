package com.crashlytics.android;

import android.util.Log;

/** Stand-in for the crash-report service, which is not served: it logs what it is given. */
public final class Crashlytics {
    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "logged exception", throwable);
    }
}
