/*
 * Width and height are scaled by separate factors, so the aspect ratio can change: scaling 400x200
 * to 100x100 uses 0.25 and 0.5. The last createBitmap argument turns on filtering.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Bitmap helpers.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * A new bitmap of the given size in pixels, scaled from the source.
     */
    public static Bitmap scaleBitmap(Bitmap source, float width, float height) {
        Matrix matrix = new Matrix();
        matrix.postScale(width / source.getWidth(), height / source.getHeight());
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
