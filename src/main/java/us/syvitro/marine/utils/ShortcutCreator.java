/*
 * Builds a launcher shortcut whose intent opens ShortcutActivity, carrying the item's MIME type
 * and id as extras. Its square icon comes from content artwork or is drawn as a letter on the
 * accent colour. On Android O and later the shortcut is pinned through ShortcutManager; earlier
 * versions send the legacy launcher install broadcast with the same intent, label and icon.
 */
package us.syvitro.marine.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.IOException;

import us.syvitro.marine.activities.ShortcutActivity;
import us.syvitro.prefs.ThemeManager;

/** Puts a home-screen shortcut that plays an artist, album, genre or list through ShortcutActivity. */
public final class ShortcutCreator {

    /**
     * Edge length of the icon in pixels; the bitmap is always square.
     */
    private static final int ICON_SIZE = 192;

    private ShortcutCreator() {
    }

    /** The icon key is an image URI, or a name whose first letter the icon shows. */
    public static void createShortcut(Activity activity, String label, String iconKey, long id, String mimeType) {
        final Intent intent = new Intent(activity, ShortcutActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("mime_type", mimeType).putExtra("id", id);
        final Bitmap icon = createIcon(activity, iconKey, label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The shortcut id is mimeType followed by id, so pinning the same item twice reuses
            // one id.
            activity.getSystemService(ShortcutManager.class).requestPinShortcut(
                    new ShortcutInfo.Builder(activity, mimeType + id).setShortLabel(label)
                            .setIcon(Icon.createWithBitmap(icon)).setIntent(intent).build(), null);
        } else {
            activity.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent).putExtra(Intent.EXTRA_SHORTCUT_NAME, label)
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        }
    }

    private static Bitmap createIcon(Activity activity, String iconKey, String label) {
        final boolean isUri = iconKey != null && iconKey.startsWith("content:");
        if (isUri) {
            try {
                // The artwork is scaled to 192 by 192 with filtering, without keeping its aspect
                // ratio.
                final Bitmap art = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.parse(iconKey));
                if (art != null) {
                    return Bitmap.createScaledBitmap(art, ICON_SIZE, ICON_SIZE, true);
                }
            } catch (IOException e) {
                // No image behind the key: the letter icon below.
            }
        }
        // A URI key whose image failed to load, or a null key, falls back to the label. The chosen
        // string must be non-empty, since substring(0, 1) throws on an empty one.
        final String name = isUri || iconKey == null ? label : iconKey;
        final Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ThemeManager.getInstance().getAccentColor());
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(ICON_SIZE / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is 96 px, centred at x 96 with its baseline at y 128, two thirds of the
        // way down.
        canvas.drawText(name.substring(0, 1).toUpperCase(), ICON_SIZE / 2, ICON_SIZE * 2 / 3, paint);
        return bitmap;
    }
}
