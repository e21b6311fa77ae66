/*
 * Sets up print tests with a user logged in against PrintServiceStub and waits for answers. login
 * asks the stub for a code, posts it to the code-login path, and keeps the returned tokens in
 * TokenManager. It then sets a logged-in state, a fixed area, no device and no sticky events.
 * waitUntil steps the main looper's clock until a condition holds or a wall-clock limit passes.
 */
package com.fenvonix.fastprint;

import static org.junit.Assert.fail;

import com.fenvonix.fastprint.bean.response.AreaInfoBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.PrintServiceStub;

/**
 * For the print list and print settings tests: a user logged in on the stand-in, an area chosen.
 */
public final class PrintTestSupport {
    public static final String PHONE = "13800138000";

    private PrintTestSupport() {
    }

    /** Logs PHONE in on the stand-in and keeps the tokens as the app's code login does. */
    public static void login(PrintServiceStub stub) throws Exception {
        // The code comes straight from the stub, so no SMS step is needed before the login
        // request.
        String code = stub.issueCode(PHONE);
        Request request = new Request.Builder().url(stub.baseUrl() + "/api/biz/app/mobile/oauth/code")
                .post(new FormBody.Builder().add("mobile", PHONE).add("code", code).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The tokens are read from the "data" object of the reply; a reply without it leaves
            // data null, and the next line then throws.
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            TokenManager.getInstance().update(data.get("token_type").getAsString(),
                    data.get("access_token").getAsString(), data.get("refresh_token").getAsString());
        }
        UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
        // The area is parsed from JSON through the app's own GsonHelper, so it is built as the app
        // would build one from a reply; id 7 is the area the print tests expect.
        DeviceInfoManager.getInstance().setAreaInfoBean(GsonHelper.parse("{\"id\":7,\"title\":\"示例区域\"}", AreaInfoBean.class));
        DeviceInfoManager.getInstance().setDeviceInfoBean(null);
        // Sticky events from an earlier setup are dropped so that new screens do not receive them
        // on registering.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Runs the main looper, 50 ms of its clock a step, until the condition holds (answers come
     * from the stand-in on another thread).
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Eight seconds of wall-clock time by default.
        waitUntil(what, 8000, condition);
    }

    public static void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The looper is advanced before each check, so it runs at least once even when the
            // condition already holds; a timed task due in 200 ms runs by the fourth step.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The flag is set again and the loop goes on, so the wait still ends at its
                // deadline and not at once.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("timed out waiting for " + what);
    }
}
