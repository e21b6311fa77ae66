/*
 * Packs a SendAuth.Resp into intent extras the way the WeChat SDK reads them, and starts
 * WXEntryActivity with that intent. On a device without the WeChat app, the SDK refuses the intent
 * and logs the refusal, the entry's response handler never runs, and the activity stays open.
 */
package com.fenvonix.fastprint.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

/**
 * WeChat sign-in through the real WeChat SDK on a device without the WeChat app.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WXEntryActivityTest {

    @Test
    public void withoutWeChatTheSdkRefusesAnAuthResultAndTheEntryStays() {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Any code value works here, because the SDK rejects the intent before reading it.
        resp.code = "forged";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into extras in the same form the SDK reads back.
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();

        // Robolectric has no WeChat app installed, and every assertion below depends on that.
        assertFalse(activity.api.isWXAppInstalled());
        // The SDK takes only what the WeChat app sends, so onResp never runs and nothing finishes.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("handleIntent fail, intent not from weixin")));
        // The handler never ran, so nothing called finish().
        assertFalse(activity.isFinishing());
    }
}
