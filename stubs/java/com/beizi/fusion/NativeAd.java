// Stand-in for the Beizi ad SDK (com.beizi.fusion), an ad service not served by any registry here:
// only the members this app calls. There is never an ad to show: loadAd answers onAdFailed.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A native (template) ad for one ad unit. */
public class NativeAd {

    /** The error code a request gets when there is no ad to fill it. */
    private static final int ERROR_NO_AD = 3;

    private final NativeAdListener listener;

    /**
     * The ad unit id, context, timeout and ad count are ignored in this stub; the real SDK uses
     * them to request ads.
     */
    public NativeAd(Context context, String adUnitId, NativeAdListener listener, long timeoutMillis, int adCount) {
        this.listener = listener;
    }

    /** Asks for an ad of this size; the listener hears onAdFailed(ERROR_NO_AD) on the main thread. */
    public void loadAd(int width, int height) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(ERROR_NO_AD);
            }
        });
    }
}
