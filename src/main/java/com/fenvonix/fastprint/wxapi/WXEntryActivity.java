/*
 * Receives WeChat SDK callbacks through an activity. onCreate and onNewIntent hand each incoming
 * intent to the IWXAPI, which calls back into onReq or onResp. onResp logs sign-in results for
 * authorization responses and then closes the activity for every response type.
 */
package com.fenvonix.fastprint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.Logger;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //通过app id获得IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APP_ID);
        //注意：需要将intent传过去
        api.handleIntent(getIntent(), this);
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent matters because onResp reads its extras through getIntent(), not
        // from the response object.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {

    }

    //第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        //判断回调类型
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            //获取 code等
            Bundle extras = getIntent().getExtras();
            String openId;
            String code;

            // Rebuilds the authorization response from the current intent's extras.
            SendAuth.Resp authResp = new SendAuth.Resp(extras);
            openId = authResp.openId;
            code = authResp.code;
            Logger.debug("WXEntryActivity_Auto_login", "openId is " + openId);
            // code 为授权凭证，不输出其内容
            Logger.debug("WXEntryActivity_Auto_login", "code is " + (code != null ? "present" : "null"));
        }
        // Runs for every response type, so the activity never stays open after a callback.
        finish();
    }
}
