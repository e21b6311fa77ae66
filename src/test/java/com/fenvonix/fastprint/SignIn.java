/*
 * Helpers for the sign-in tests. freshState empties the stores that outlive a test and swaps
 * RxJava's computation scheduler for a TestScheduler, so countdowns move only when the test
 * advances that clock. waitFor waits through AppTest and then idles the looper once more. logIn
 * first requests a login code, reads it from PrintServiceStub, logs in with it, and keeps the
 * tokens, the state and the number in the app's managers.
 */
package com.fenvonix.fastprint;

import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.VerificationLoginBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.util.SpUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.PrintServiceStub;

/**
 * Shared by the sign-in tests: fresh stores, a clock for the countdowns, waiting for answers, and
 * a user logged in through the stand-in as the app's login does.
 */
public final class SignIn {

    private SignIn() {
    }

    /** Clears what outlives a test's application; the countdowns' clock becomes the returned one. */
    public static TestScheduler freshState() {
        // The SpUtils instances are static and survive the application being rebuilt, so stored
        // values from an earlier test would otherwise remain.
        SpUtils.instances.clear();
        TokenManager.getInstance().update("", "", "");
        UserStatus.getInstance().setMyState(MyState.NOT_LOGGED_IN);
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now gets this clock, so interval or timer
        // countdowns advance only through clock.advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    /** Runs the main looper until the condition holds (answers come from OkHttp's threads). */
    public static void waitFor(BooleanSupplier condition) {
        AppTest.waitFor(condition);
        // The extra idle runs whatever the answer's own handling posted in its turn.
        ShadowLooper.idleMainLooper();
    }

    /** Logs phone in at the stand-in and keeps the tokens and number as the app's login does. */
    public static void logIn(PrintServiceStub stub, String phone) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // The code request has to come first, since codeFor reads the code that this request made
        // the stub issue; its response is closed at once.
        http.newCall(new Request.Builder().url(API.SEND_VERIFICATION_CODE + phone)
                .header("x-sms-type", "userLogin").build()).execute().close();
        FormBody form = new FormBody.Builder().add("mobile", phone).add("code", stub.codeFor(phone)).build();
        String body = http.newCall(new Request.Builder().url(API.VERIFICATION_CODE_LOGIN).post(form).build())
                .execute().body().string();
        // The reply is parsed into the same bean the app's login reads, so the fields kept are the
        // ones the app keeps.
        VerificationLoginBean.DataBean data = new Gson().fromJson(body, VerificationLoginBean.class).getData();
        TokenManager.getInstance().update(data.getToken_type(), data.getAccess_token(), data.getRefresh_token());
        UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
        UserInfoManager.getInstance().setMobile(phone);
    }
}
