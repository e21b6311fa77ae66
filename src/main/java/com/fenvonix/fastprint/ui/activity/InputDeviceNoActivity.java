/*
 * Collects an eight-digit device number from an on-screen keypad and looks it up on the server.
 * Each key press updates deviceNo and redraws the eight digit boxes, and the lookup fires the
 * moment the eighth digit arrives. A successful lookup stores the machine and region in
 * DeviceInfoManager, plays a sound and starts BindDeviceService. The screen then closes a second
 * later with result 2001, first posting a PrintNowEvent when the caller passed a list position.
 */
package com.fenvonix.fastprint.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.message.PrintNowEvent;
import com.fenvonix.fastprint.bean.response.DeviceInfoBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.service.BindDeviceService;
import com.fenvonix.fastprint.widget.KeyboardLayout;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dialog.DialogHelper;

import click.ClickDispatcher;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;

import okhttp3.Call;

import listener.ToolbarClickListener;

public class InputDeviceNoActivity extends BaseActivity {

    /**
     * Digits typed so far, never longer than eight; refreshDigits reads it to draw the boxes.
     */
    private String deviceNo = "";

    private LinearLayout tvNumberLayout;

    /**
     * The caller's list position, with -1 meaning no print is pending. It stays -1 only when the
     * intent carries no extras; otherwise a missing key reads as 0, because getInt returns 0.
     */
    private int position = -1;

    @Override
    public void initData() {
        if (getIntent().getExtras() == null) {
            return;
        }
        position = getIntent().getExtras().getInt("position");
    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.resetLeftIcon().setTitle("").setDefaultBarColor()
                .setListener(new ToolbarClickListener() {
                    @Override
                    public void onBackClick() {
                        finish();
                    }
                });


        KeyboardLayout keyboardLayout = findViewById(R.id.keyboard_layout);
        tvNumberLayout = findViewById(R.id.tv_number_layout);
        keyboardLayout.setOnKeyboardInputListener(new KeyboardLayout.KeyboardInputListener() {
            @Override
            public void onInput(String key) {
                // Keys past the eighth digit are ignored, so the lookup runs each time the number
                // becomes complete. Deleting a digit and typing it again queries anew.
                if (deviceNo.length() < 8) {
                    deviceNo += key;
                    refreshDigits();
                    if (deviceNo.length() == 8) {
                        //开始查询
                        queryDeviceInfo(deviceNo);
                    }
                }
            }

            @Override
            public void onDelete() {
                // Delete on an empty number does nothing, which keeps substring within range.
                if (deviceNo.length() > 0) {
                    deviceNo = deviceNo.substring(0, deviceNo.length() - 1);
                    refreshDigits();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.input_device_no_activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void refreshDigits() {
        // Expects at least eight TextView children in tvNumberLayout. With deviceNo "123", boxes 0
        // to 2 show 1, 2 and 3, box 3 is highlighted as the next slot, and the rest are blank and
        // grey. At eight digits no box is highlighted.
        for (int i = 0; i < 8; i++) {
            TextView textView = (TextView) tvNumberLayout.getChildAt(i);
            if (i < deviceNo.length()) {
                textView.setText(deviceNo.substring(i, i + 1));
            } else {
                textView.setText("");
            }
            if (i == deviceNo.length()) {
                textView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else {
                textView.setBackgroundColor(getResources().getColor(R.color.colorEEE));
            }
        }
    }

    private void queryDeviceInfo(String deviceNo) {
        showLoading(getString(R.string.please_wait));

        // Sends the device number as the code query parameter with the bearer token; it is tagged
        // so onDestroy can cancel it.
        OkHttpUtils.get()
                .url(API.GET_AREA_Code)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("code", deviceNo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.show(getString(R.string.unknown_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        // Any exception while parsing or reading the data, such as from a null
                        // getData(), is only printed; the loading indicator is already dismissed.
                        try {
                            DeviceInfoBean deviceInfoBean = GsonHelper.parse(response, DeviceInfoBean.class);
                            if (deviceInfoBean.getCode() == 0) {
                                DeviceInfoManager.getInstance().setDeviceInfoBean(deviceInfoBean.getData().getMachine());
                                DeviceInfoManager.getInstance().setAreaInfoBean(deviceInfoBean.getData().getRegion());

                                (new DialogHelper.DialogBuilder(getActivity())).
                                        setIconType(DialogHelper.TipIcon).setMessage("完成").show();
                                playSound();
                                // The service starts only after the machine and region are stored
                                // in DeviceInfoManager.
                                Intent service = new Intent(getContext(), BindDeviceService.class);
                                startService(service);
                                // Closing waits one second so the dialog and the sound are seen
                                // first.
                                postDelayed(() -> onDelayedFinish(), 1000);
                            } else if (deviceInfoBean.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(deviceInfoBean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    private void onDelayedFinish() {
                        // 需要打印的，推出activity直接打印
                        if (position >= 0) {
                            EventBus.getDefault().post(new PrintNowEvent(position));
                        }
                        // Both branches return 2001; only a set position adds an Intent aimed at
                        // MainActivity as result data.
                        if (position == -1) {
                            setResult(2001);
                        } else {
                            Intent intent = new Intent(InputDeviceNoActivity.this, MainActivity.class);
                            setResult(2001, intent);
                        }
                        finish();
                    }

                });
    }

    private void playSound() {
        MediaPlayer mediaPlayer = MediaPlayer.create(InputDeviceNoActivity.this, R.raw.ok4);
        // Releasing on completion frees the player, since no reference to it is kept.
        mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    @Override
    public void onClick(View view) {
        // 点击事件交给统一的分发处理
        ClickDispatcher.dispatch(this, view);
    }
}
