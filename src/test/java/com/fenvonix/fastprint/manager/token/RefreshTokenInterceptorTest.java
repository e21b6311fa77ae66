package com.fenvonix.fastprint.manager.token;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.Call;
import stubserver.PrintServiceStub;

/**
 * The app's HTTP client swaps an expired access token for a new one and repeats the request.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RefreshTokenInterceptorTest {

    private static final String PHONE = "13512345678";

    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        SignIn.freshState();
        stub = new PrintServiceStub().startForApp();
    }

    @After
    public void tearDown() {
        stub.stop();
        RxJavaPlugins.reset();
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallSucceeds() throws Exception {
        SignIn.logIn(stub, PHONE);
        String access = TokenManager.getInstance().getAccessToken();
        String refresh = TokenManager.getInstance().getRefreshToken();
        stub.expireAccessToken(PHONE);

        UserInfoBean[] answer = {null};
        OkHttpUtils.get().url(API.USER_INFO)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        answer[0] = GsonHelper.parse(response, UserInfoBean.class);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        throw new AssertionError(e);
                    }
                });
        waitFor(() -> answer[0] != null);

        assertEquals(0, answer[0].getCode());
        assertEquals(PHONE, answer[0].getData().getMobile());
        assertNotEquals(access, TokenManager.getInstance().getAccessToken());
        assertNotEquals(refresh, TokenManager.getInstance().getRefreshToken());
    }
}
