// Stand-in for the AgentWeb library (com.just.agentweb), not served by any registry here: only the
// members this app calls.
package com.just.agentweb;

import android.webkit.WebView;

/** Puts Java objects into the page's JavaScript. */
public class JsInterfaceHolder {

    private final WebView webView;

    JsInterfaceHolder(WebView webView) {
        this.webView = webView;
    }

    /** The object's @JavascriptInterface methods show in the page as window[name]. */
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }
}
