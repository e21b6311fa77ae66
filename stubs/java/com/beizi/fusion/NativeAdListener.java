// Stand-in for the Beizi ad SDK (com.beizi.fusion), an ad service not served by any registry here:
// only the members this app calls.
package com.beizi.fusion;

import android.view.View;

/** What a native ad request answers, on the main thread. */
public interface NativeAdListener {

    void onAdLoaded(View view);

    void onAdShown();

    void onAdFailed(int errorCode);

    void onAdClick();

    void onAdClosed(View view);

    void onAdClosed();
}
