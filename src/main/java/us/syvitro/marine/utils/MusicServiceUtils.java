package us.syvitro.marine.utils;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import us.syvitro.marine.service.IMusicService;
import us.syvitro.marine.service.MusicService;

/** Binds screens to MusicService and starts playback through it. */
public final class MusicServiceUtils {

    private MusicServiceUtils() {
    }

    /**
     * Starts the service as well as binding it, so that playback goes on after the screen (a
     * shortcut finishes at once) unbinds. Returns null when the bind fails.
     */
    public static ServiceToken bindToService(final Context context, final ServiceConnection connection, final Intent intent) {
        final Intent service = new Intent(context, MusicService.class);
        context.startService(service);
        if (context.bindService(service, connection, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, connection);
        }
        return null;
    }

    public static void unbindFromService(final Context context, final ServiceToken token) {
        if (token != null) {
            token.context.unbindService(token.connection);
        }
    }

    /** Same as {@link EffectsUtils#playSongs}: mode 0 now, 1 next, 2 last, 3 shuffle-play. */
    public static void playAll(final IMusicService service, final long[] ids, final int mode, final int position) {
        EffectsUtils.playSongs(service, ids, mode, position);
    }

    /** The context that holds a binding, and its connection. */
    public static final class ServiceToken {
        final Context context;
        final ServiceConnection connection;

        ServiceToken(final Context context, final ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }
}
