/*
 * Shared setup for the device-screen tests. It signs a phone number in against a stub print
 * service by calling the code-login endpoint directly over HTTP. It also hands back the stub's
 * device routes for seeding devices and schools, and forwards looper-driven waits to AppTest.
 */
package com.fenvonix.fastprint.ui.activity;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.DeviceRoutes;
import stubserver.PrintServiceStub;

/**
 * For the device screens' tests: a signed-in user of the stand-in print service, and waiting for
 * its answers on the main looper.
 */
final class DeviceTestSupport {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DeviceTestSupport() {
    }

    /** Logs phone in with a code the stand-in issued and keeps the tokens as the app's login does. */
    static void logIn(PrintServiceStub stub, String phone) throws Exception {
        // The stub issues and remembers a code for the phone, so the login call below is accepted.
        String code = stub.issueCode(phone);
        Request request = new Request.Builder().url(stub.baseUrl() + "/api/biz/app/mobile/oauth/code")
                .post(new FormBody.Builder().add("mobile", phone).add("code", code).build()).build();
        // Try-with-resources closes the response even if parsing fails.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // If the reply has no "data" object this yields null and the next line throws, failing
            // setup rather than leaving the test signed out.
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            TokenManager.getInstance().update(data.get("token_type").getAsString(),
                    data.get("access_token").getAsString(), data.get("refresh_token").getAsString());
        }
        // Marks the user as not yet certified, the state a fresh code login reaches in
        // CodeLoginActivityTest.
        UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
    }

    static DeviceRoutes devices(PrintServiceStub stub) {
        return DeviceRoutes.of(stub);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppTest.waitFor(condition);
    }
}
