/*
 * Shared helpers for the activity tests. login performs the code login over plain OkHttp against
 * the PrintServiceStub server, using a code issued by the server itself. post sends authenticated
 * form requests as a second client, independent of the app. as runs login and stores the resulting
 * session in the app's singletons. waitFor pumps the paused main looper until a condition holds.
 * Tests call as in @Before, before any screen is built, so the managers already hold tokens when
 * an activity starts.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.fail;

import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.SpUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.PrintServiceStub;

/**
 * For the tests: a user signed in at the stand-in, and waiting for the app's answers.
 */
final class SignedIn {

    /**
     * All members are static, and the private constructor prevents instances.
     */
    private SignedIn() {
    }

    /** Logs phone in at the stand-in as the code login does; returns its access token. */
    static String login(PrintServiceStub stub, String phone) throws IOException {
        Request request = new Request.Builder()
                .url(stub.baseUrl() + "/api/biz/app/mobile/oauth/code")
                .post(new FormBody.Builder().add("mobile", phone).add("code", stub.issueCode(phone)).build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The body must have the shape {"data":{"access_token":…,"refresh_token":…}}. If
            // either field is missing, the get call returns null and the chained call throws.
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
            // Both tokens come back joined by one space, and callers split on " ". This works only
            // while neither token contains a space.
            return data.get("access_token").getAsString() + " " + data.get("refresh_token").getAsString();
        }
    }

    /** A form POST to the stand-in's path under /api/biz with an access token, as another phone's app sends it. */
    static String post(PrintServiceStub stub, String accessToken, String path, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // form holds name/value pairs in order. An odd count makes form[i + 1] run past the end
        // and throw.
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(stub.baseUrl() + "/api/biz" + path)
                .header("Authorization", "bearer " + accessToken).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** Logs phone in and keeps the session in the app, as its login screens do. */
    static void as(PrintServiceStub stub, String phone) throws IOException {
        String[] tokens = login(stub, phone).split(" ");
        SpUtils.getDefault().putBoolean("agree_agreement", true);
        // The state is set to NOT_CERTIFIED. The settings test then expects signing out to change
        // it to NOT_LOGGED_IN.
        UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
        TokenManager.getInstance().update("bearer", tokens[0], tokens[1]);
        UserInfoManager.getInstance().setMobile(phone);
    }

    /**
     * Runs the main looper, 20 ms of its clock at a time, until the condition holds (answers arrive
     * on OkHttp's threads).
     */
    static void waitFor(BooleanSupplier condition) {
        // The wait is capped at 250 rounds. Each round spends 20 ms of looper clock plus 20 ms of
        // real sleep, so a condition that never holds fails after about 5 s of wall time and 5 s
        // of looper time.
        for (int i = 0; i < 250; i++) {
            // Advancing the paused clock runs the due tasks, including callbacks that OkHttp
            // threads have posted to the main thread.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives the background network threads time to finish, since
                // advancing the looper clock alone does not move them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
