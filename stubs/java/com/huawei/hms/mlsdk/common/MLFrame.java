// Stand-in for HMS ML Kit's frame (com.huawei.hms.mlsdk.common), not served by any registry here:
// only the members this app's scanner code calls.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;

/** A picture to analyse. */
public class MLFrame {

    private final Bitmap bitmap;

    private MLFrame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static MLFrame fromBitmap(Bitmap bitmap) {
        return new MLFrame(bitmap);
    }

    public Bitmap getPreviewBitmap() {
        return bitmap;
    }
}
