package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Static bitmap and size helpers shared by the editor screens.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Converts dp to pixels for the screen's density.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits the box. Small
     * images are enlarged too.
     */
    public static Bitmap resizeBitmap(Bitmap src, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / src.getWidth(), (float) maxHeight / src.getHeight());
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Decodes the image behind a file: or content: Uri.
     *
     * @throws IOException if the Uri cannot be opened or its data is not an image
     */
    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot decode image " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Trims fully transparent rows and columns from the edges. A bitmap with no visible pixel is
     * returned unchanged.
     */
    public static Bitmap cropBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return src;
        }
        return Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Returns a new ARGB_8888 copy of base with the logo drawn over its bottom-right corner.
     */
    public static Bitmap overlayBitmap(Bitmap base, Bitmap logo) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(logo, base.getWidth() - logo.getWidth(), base.getHeight() - logo.getHeight(), null);
        return result;
    }
}
