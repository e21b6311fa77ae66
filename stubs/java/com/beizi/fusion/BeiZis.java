// Stand-in for the Beizi ad SDK (com.beizi.fusion), an ad service not served by any registry here:
// only the members this app calls. No ad service is reached.
package com.beizi.fusion;

import android.content.Context;

/** SDK set-up; the stand-in only records that it was made. */
public final class BeiZis {

    private static volatile String appId;

    private BeiZis() {
    }

    public static void init(Context context, String appId) {
        BeiZis.appId = appId;
    }
}
