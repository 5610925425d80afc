/*
 * Opens the playing file by the path that EffectsUtils gives for the service and reads its ID3v2
 * tag. It walks the frames until it reaches the first USLT frame, then decodes that frame's text
 * in the charset its encoding byte names. A missing path, a missing tag, no USLT frame or an I/O
 * error all give null.
 */
package us.syvitro.marine.loaders;

import android.content.Context;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import us.syvitro.loaders.BaseLoader;
import us.syvitro.marine.activities.PlayQueueActivity;
import us.syvitro.marine.utils.EffectsUtils;

/** The lyrics embedded in the playing file (its ID3v2 USLT frame); null when it has none. */
public class LyricsLoader extends BaseLoader<String> {
    /**
     * The list is indexed by the frame's encoding byte: 0 ISO-8859-1, 1 UTF-16 with a byte-order
     * mark, 2 UTF-16BE and 3 UTF-8.
     */
    private static final String[] CHARSETS = {"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"};

    private final PlayQueueActivity activity;

    public LyricsLoader(Context context, PlayQueueActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public String loadInBackground() {
        final String path = EffectsUtils.getDataPath(activity.getService());
        if (path == null) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            final byte[] header = new byte[10];
            in.readFully(header);
            // The tag has to start the file, so a file with its tag elsewhere gives null.
            if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
                return null;
            }
            // The major version decides how the frame sizes are read below.
            final int version = header[3];
            // The tag size sits in header bytes 6 to 9 as four 7-bit groups. For example, 00 00 02
            // 01 gives 2 << 7 | 1 = 257.
            final byte[] tag = new byte[syncsafe(header, 6)];
            in.readFully(tag);
            for (int pos = 0; pos + 10 <= tag.length; ) {
                // Frame sizes are syncsafe in version 4 and plain 32-bit big-endian numbers in
                // earlier versions. Each frame has a 10-byte header: a 4-byte id, a 4-byte size
                // and 2 bytes of flags.
                final int size = version >= 4 ? syncsafe(tag, pos + 4) : int32(tag, pos + 4);
                // A zero id byte marks the padding after the last frame. A frame that overruns the
                // tag also ends the walk.
                if (tag[pos] == 0 || size <= 0 || pos + 10 + size > tag.length) {
                    break;
                }
                if (new String(tag, pos, 4, "ISO-8859-1").equals("USLT")) {
                    return lyrics(tag, pos + 10, size);
                }
                pos += 10 + size;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** A USLT frame: encoding, language, a description ended by a zero, then the text. */
    private static String lyrics(byte[] tag, int start, int size) {
        final int encoding = tag[start] & 3;
        final int end = start + size;
        // In the UTF-16 encodings the description's terminator is two zero bytes on a 2-byte
        // boundary; in the others it is one zero byte.
        final int step = encoding == 1 || encoding == 2 ? 2 : 1;
        // This skips the encoding byte and the 3-byte language code.
        int text = start + 4;
        while (text + step <= end && (tag[text] != 0 || tag[text + step - 1] != 0)) {
            text += step;
        }
        // This steps past the terminator, so that the text starts after it.
        text += step;
        // An empty text after the description gives null.
        return text >= end ? null : new String(tag, text, end - text, Charset.forName(CHARSETS[encoding])).trim();
    }

    private static int syncsafe(byte[] b, int i) {
        return (b[i] & 0x7f) << 21 | (b[i + 1] & 0x7f) << 14 | (b[i + 2] & 0x7f) << 7 | (b[i + 3] & 0x7f);
    }

    private static int int32(byte[] b, int i) {
        return (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
    }
}
