// Stand-in for the Getui push SDK (com.igexin.sdk), not served by any registry here: only the
// members this app calls. No push service is reached; it records whether push is on and, as a
// push SDK does when it starts, has the default notification channel made.
package com.igexin.sdk;

import android.content.Context;

import push.channel.ChannelCreator;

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
        new ChannelCreator().createDefaultChannel(context);
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
