/*
 * Before each test, logs a number in against a local print-service stub, stores the tokens in
 * TokenManager, and then sends user-info requests through OkHttpUtils. Each test makes the stub
 * treat the access token as expired and checks what reaches the caller. A working refresh gives a
 * successful answer and a new stored token. A refused refresh passes the expired code through. A
 * screen that meets a session ended by another login clears the token and shows a toast.
 */
package com.fenvonix.fastprint.manager.token;

import static com.fenvonix.fastprint.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.bean.response.VerificationLoginBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.ui.activity.ComputerCodeActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.util.SpUtils;
import okhttp3.Call;
import stubserver.PrintServiceStub;

/**
 * Requests go through MyApplication's client; an expired token is refreshed and the request sent
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RefreshTokenInterceptorTest {

    static final String PHONE = "13900001111";
    PrintServiceStub server;

    @Before
    public void logIn() throws Exception {
        SpUtils.instances.clear();
        server = new PrintServiceStub().startForApp();
        // This proves the app's API constants now point at the stub, so every request below
        // reaches it.
        assertTrue(API.USER_INFO.startsWith(server.baseUrl()));
        // A one-element array that the callback fills; the wait below polls until it holds either
        // the body or an error text.
        String[] answer = new String[1];
        OkHttpUtils.post().url(API.VERIFICATION_CODE_LOGIN)
                .addParams("mobile", PHONE).addParams("code", server.issueCode(PHONE))
                .build().execute(callback(answer));
        waitFor(() -> answer[0] != null);
        VerificationLoginBean bean = GsonHelper.parse(answer[0], VerificationLoginBean.class);
        TokenManager.getInstance().update(bean.getData().getToken_type(),
                bean.getData().getAccess_token(), bean.getData().getRefresh_token());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Both branches write a non-null value, so a failed request ends the wait instead of blocking
     * it, and its error text surfaces in the test's assertions.
     */
    static StringCallback callback(String[] answer) {
        return new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                answer[0] = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                answer[0] = "error " + e;
            }
        };
    }

    String userInfo() {
        String[] answer = new String[1];
        // The bearer header is read from TokenManager at call time, so it carries the token the
        // test has just expired.
        OkHttpUtils.get().url(API.USER_INFO)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build().execute(callback(answer));
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() {
        String before = TokenManager.getInstance().getAccessToken();
        server.expireAccessToken(PHONE);

        UserInfoBean info = GsonHelper.parse(userInfo(), UserInfoBean.class);

        assertEquals(0, info.getCode());
        assertEquals(PHONE, info.getData().getMobile());
        // The stored access token must change, which shows the refreshed token was saved and not
        // only used for the retry.
        assertNotEquals(before, TokenManager.getInstance().getAccessToken());
    }

    @Test
    public void refusedRefreshLeavesTheExpiredAnswerToTheScreen() {
        server.expireAccessToken(PHONE);
        // An unknown refresh token makes the refresh fail, and the original expired answer then
        // reaches the caller.
        TokenManager.getInstance().setRefreshToken("not-a-refresh-token");

        BaseBean answer = GsonHelper.parse(userInfo(), BaseBean.class);

        assertEquals(API.TOKEN_EXPIRE, answer.getCode());
    }

    @Test
    public void aNumberLoggedInElsewhereIsLoggedOutByTheScreen() {
        String[] elsewhere = new String[1];
        // A second code login for the same number, made outside TokenManager, so the screen's
        // request below still carries the earlier session's token.
        OkHttpUtils.post().url(API.VERIFICATION_CODE_LOGIN)
                .addParams("mobile", PHONE).addParams("code", server.issueCode(PHONE))
                .build().execute(callback(elsewhere));
        waitFor(() -> elsewhere[0] != null);
        ComputerCodeActivity screen = Robolectric.buildActivity(ComputerCodeActivity.class).setup().get();
        screen.codeInput.setText("246810");
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> "您的登录信息已过期，请重新登录！".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the stored access token is the empty string, not null.
        assertEquals("", TokenManager.getInstance().getAccessToken());
    }
}
