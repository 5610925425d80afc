package us.syvitro.util;

import java.util.Locale;

/**
 * Formats a track's duration, sample rate and bitrate for display.
 */
public final class AudioInfoFormatter {

    private AudioInfoFormatter() {
    }

    /** "m:ss", or "h:mm:ss" from one hour. */
    public static String formatDuration(int ms) {
        int secs = ms / 1000;
        if (secs >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
        }
        return String.format(Locale.US, "%d:%02d", secs / 60, secs % 60);
    }

    /** e.g. "44.1 kHz". */
    public static String formatSampleRate(int hz) {
        return String.format(Locale.US, "%.1f kHz", hz / 1000f);
    }

    /** e.g. "320 kbps". */
    public static String formatBitrate(int bps) {
        return bps / 1000 + " kbps";
    }
}
