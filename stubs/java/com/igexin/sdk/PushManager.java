// Stand-in for the Getui push SDK (com.igexin.sdk), not served by any registry here: only the
// members this app calls. No push service is reached; it records whether push is on.
package com.igexin.sdk;

import android.content.Context;

/** Push set-up and switch. */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean pushOn;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts push for the app: push is on from here. */
    public void initialize(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
