// Stand-in for the AgentWeb library (com.just.agentweb), not served by any registry here: only the
// members this app calls.
package com.just.agentweb;

/** A made WebView waiting for its first address. */
public class PreAgentWeb {

    private final WebCreator webCreator;
    private boolean ready;

    PreAgentWeb(WebCreator webCreator) {
        this.webCreator = webCreator;
    }

    /** Turns on the settings pages need: JavaScript and DOM storage. */
    public PreAgentWeb ready() {
        if (!ready) {
            webCreator.getWebView().getSettings().setJavaScriptEnabled(true);
            webCreator.getWebView().getSettings().setDomStorageEnabled(true);
            ready = true;
        }
        return this;
    }

    /** Loads the address and hands back the AgentWeb that drives the WebView. */
    public AgentWeb go(String url) {
        ready();
        if (url != null && !url.isEmpty()) {
            webCreator.getWebView().loadUrl(url);
        }
        return new AgentWeb(webCreator);
    }
}
