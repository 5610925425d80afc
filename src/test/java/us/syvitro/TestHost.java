package us.syvitro;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import us.syvitro.marine.service.MusicService;
import us.syvitro.stubs.MediaStoreProvider;
import us.syvitro.stubs.SampleTracks;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, for the start and the tests: the MediaStore stand-in with the sample
 * library, the storage permission, and MusicService handed to bindService with its tracks'
 * durations told to Robolectric's MediaPlayer.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The folder that holds the sample tracks' files. */
    public static File musicDir() {
        return new File(Environment.getExternalStorageDirectory(), "Music");
    }

    /** The path of sample track {@code id} (1..6). */
    public static String path(long id) {
        return SampleTracks.path(musicDir(), SampleTracks.TRACKS[(int) id - 1]);
    }

    /** Registers the MediaStore stand-in, fills it with the sample library and grants storage access. */
    public static void library() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);
        try {
            SampleTracks.fill(app().getContentResolver(), musicDir());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates MusicService and makes bindService hand back its binder, as Android would. */
    public static MusicService service() {
        for (Object[] track : SampleTracks.TRACKS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path((Long) track[0])),
                    new ShadowMediaPlayer.MediaInfo(((Long) track[6]).intValue(), 0));
        }
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Intent intent = new Intent(app(), MusicService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MusicService.class), service.onBind(intent));
        return service;
    }
}
