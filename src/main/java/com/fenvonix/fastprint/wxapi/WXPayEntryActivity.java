package com.fenvonix.fastprint.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.message.WeChatPayEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat payment results are forwarded to the app as WeChatPayEvent posts on the event bus.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // setIntent comes first so the activity's intent matches the one being handled.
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
        // Receivers must match these exact strings, including the upper-case fail value. Any other
        // errCode, or an answer that is not a payment's, posts nothing.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:// 成功
                    EventBus.getDefault().post(new WeChatPayEvent("pay_success"));
                    break;
                case -1:// 错误
                    EventBus.getDefault().post(new WeChatPayEvent("PAY_FAIL"));
                    break;
                case -2:// 用户取消
                    EventBus.getDefault().post(new WeChatPayEvent("pay_cancel"));
                    break;
            }
        }
        // Mini-program launch responses also arrive here; they post no payment event. The cast is
        // valid only because the type was checked first.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String extraData = launchMiniProgramResp.extMsg;
            Logger.debug("test","微信小程序回调："+extraData);
        }
        finish();
    }
}
