// Stand-in for the AgentWeb library (com.just.agentweb), not served by any registry here: only the
// members this app calls.
package com.just.agentweb;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/** Calls JavaScript functions of the page. */
public class JsAccessEntrace {

    private final WebView webView;

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    /** Calls method('p1','p2',...) in the page, each param passed as a JavaScript string. */
    public void quickCallJs(String method, String... params) {
        StringBuilder js = new StringBuilder(method).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    js.append(',');
                }
                appendJsString(js, params[i]);
            }
        }
        js.append(')');
        final String script = js.toString();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    private static void appendJsString(StringBuilder js, String value) {
        if (value == null) {
            js.append("null");
            return;
        }
        js.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\'': js.append("\\'"); break;
                case '\\': js.append("\\\\"); break;
                case '\n': js.append("\\n"); break;
                case '\r': js.append("\\r"); break;
                case '\u2028': js.append("\\u2028"); break;
                case '\u2029': js.append("\\u2029"); break;
                default: js.append(c);
            }
        }
        js.append('\'');
    }
}
