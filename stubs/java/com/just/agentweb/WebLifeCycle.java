// Stand-in for the AgentWeb library (com.just.agentweb), not served by any registry here: only the
// members this app calls.
package com.just.agentweb;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

/** Passes the Activity's lifecycle on to the WebView. */
public class WebLifeCycle {

    private final WebView webView;
    private boolean destroyed;

    WebLifeCycle(WebView webView) {
        this.webView = webView;
    }

    public void onPause() {
        if (!destroyed) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (!destroyed) {
            webView.onResume();
        }
    }

    /** Stops loading, takes the WebView out of its parent and destroys it. */
    public void onDestroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        webView.stopLoading();
        ViewParent parent = webView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(webView);
        }
        webView.destroy();
    }
}
