// Stand-in for HMS Scan Kit (com.huawei.hms.hmsscankit), not served by any registry here: only the
// members this app calls. The scan engine is native code for devices and is not rebuilt: a code is
// found in a picture only when one was handed in with onScanned.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/** Decodes codes from still pictures. */
public final class ScanUtil {

    private static String handedCode;

    private ScanUtil() {
    }

    /**
     * The codes in the picture: the code handed in with onScanned (used up by this decode), or an
     * empty array when none was handed in or there is no picture.
     */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        String code;
        synchronized (ScanUtil.class) {
            // Pixels and options are never read: any non-null picture yields the handed code,
            // where the kit decodes the image.
            if (bitmap == null || handedCode == null) {
                return new HmsScan[0];
            }
            code = handedCode;
            handedCode = null;
        }
        return new HmsScan[] {new HmsScan(code)};
    }

    /** For tests: the next picture decoded (here or by HmsScanAnalyzer) holds a code with this text. */
    public static synchronized void onScanned(String text) {
        handedCode = text;
    }
}
