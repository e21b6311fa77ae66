// Stand-in for HMS Scan Kit's camera scan view (com.huawei.hms.hmsscankit), not served by any
// registry here: only the members this app calls. The camera is a device and is not rebuilt: this
// is a plain FrameLayout, and a code is "seen" when one is handed in with onScanned.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

/** The camera scan view; follows the Activity's lifecycle and scans while resumed. */
public class RemoteView extends FrameLayout {

    /** Hears the codes seen, on the main thread. */
    public interface OnResultCallback {
        void onResult(HmsScan[] results);
    }

    private final Rect boundingBox;
    private final int format;
    private OnResultCallback callback;
    private boolean scanning;
    private boolean destroyed;

    RemoteView(Context context, Rect boundingBox, int format) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    /** The camera runs from here until onPause. */
    public void onResume() {
        if (!destroyed) {
            scanning = true;
        }
    }

    public void onPause() {
        scanning = false;
    }

    public void onStop() {
        scanning = false;
    }

    public void onDestroy() {
        scanning = false;
        destroyed = true;
        callback = null;
    }

    /**
     * For tests: the camera sees a code with this text. While the view is resumed the result
     * callback hears it on the main thread; otherwise the camera is off and nothing is seen.
     */
    public void onScanned(final String text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onScanned(text);
                }
            });
            return;
        }
        OnResultCallback target = callback;
        // Any text is reported here, whatever format and bounding box the builder was given; the
        // library reports only codes of the chosen kinds found inside that box.
        if (scanning && target != null) {
            target.onResult(new HmsScan[] {new HmsScan(text)});
        }
    }

    /** Builds a RemoteView. */
    public static class Builder {
        private Activity activity;
        private Rect boundingBox;
        private int format;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /** The part of the screen codes are looked for in. */
        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        /** The code kind looked for, e.g. HmsScanBase.QRCODE_SCAN_TYPE. */
        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public RemoteView build() {
            if (activity == null) {
                throw new IllegalStateException("setContext was not called");
            }
            return new RemoteView(activity, boundingBox, format);
        }
    }
}
