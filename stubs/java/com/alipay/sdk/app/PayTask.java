// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a payment service that is not rebuilt
// here: only the members this app calls. No network is reached and nothing is paid: every payment
// ends as one the user left unpaid (the SDK's cancelled result, resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers the cancelled result; the app then asks its own server about the order. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored, and no Alipay screen opens. The call returns at
        // once.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
