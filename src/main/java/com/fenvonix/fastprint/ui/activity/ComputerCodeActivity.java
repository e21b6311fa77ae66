/*
 * Edits the user's computer login code. The field may be prefilled from the "code" extra, and a
 * six-character value is posted as clientCode with the bearer token. On success a dialog appears,
 * the cached client code is updated and the screen closes shortly after. A 401 reply logs out and
 * other error codes show the server's message, while the toolbar closes the screen and a link
 * opens a tutorial video.
 */
package com.fenvonix.fastprint.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import dialog.DialogHelper;
import toast.ToastUtils;
import listener.ToolbarClickListener;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class ComputerCodeActivity extends BaseActivity {

    public EditText codeInput;

    @Override
    public int getLayoutId() {
        return R.layout.activity_computer_code;
    }

    @Override
    public void initData() {
        // codeInput is found in initViews, so this relies on initViews having run first. An empty
        // or missing extra leaves the field as the layout has it.
        if (getIntent().getExtras() != null) {
            String code = getIntent().getExtras().getString("code");

            if(!TextUtils.isEmpty(code)) {
                this.codeInput.setText(code);
            }
        }
    }

    @Override
    public void initViews() {
        MyToolbar        toolbar        = findViewById(R.id.my_toolbar);
        this.codeInput = findViewById(R.id.code_input);
        AppCompatButton submit         = findViewById(R.id.submit);
        TextView         tutorialVideo = findViewById(R.id.tutorial_video);
        ImageView        clearButton   = findViewById(R.id.clear_button);

        toolbar.resetLeftIcon()
               .setTitle("修改电脑登录码")
               .setDefaultBarColor()
               .setListener(new ToolbarClickListener() {
                   @Override
                   public void onIconBackClick() {
                       finish();
                   }
               });

        clearButton.setOnClickListener(this);
        tutorialVideo.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.clear_button) {
            codeInput.setText("");
        } else if (id == R.id.submit) {
            submitComputerCode();
        } else if (id == R.id.tutorial_video) {
            openTutorialVideo();
        }
    }

    public final void submitComputerCode() {
        String code = codeInput.getText().toString();

        // Only the length is checked: "123456" and "ab12cd" pass, while "12345" is rejected before
        // any request.
        if (code.length() != 6) {
            ToastUtils.show("请输入6位电脑编号");
            return;
        }

        showLoading(getString(R.string.retouching_dot_dot_dot));
        OkHttpUtils.post()
                   .url(API.APP_USER_EDIT)
                   .tag(this)
                   .addHeader("Authorization",
                              TokenManager.getInstance().getBearerToKen()
                   )
                   .addParams("clientCode", code)
                   .build()
                   .execute(new StringCallback() {
                       @Override
                       public void onResponse(
                               String response,
                               int    id
                       ) {
                           // Loading is dismissed before parsing, so the dialog closes whatever
                           // the reply contains.
                           dismissLoading();
                           BaseStringBean baseStringBean = GsonHelper.parse(response, BaseStringBean.class);
                           if (baseStringBean.getCode() == 0) {
                               new DialogHelper.DialogBuilder(ComputerCodeActivity.this).setIconType(DialogHelper.ICON_SUCCESS)
                                                                                        .setTipWord(R.string.operation_successful).show();
                               // The cached code changes only after the server accepted it, so the
                               // cache matches what the server holds.
                               UserInfoManager.getInstance().setClientCode(code);
                               // Inside the callback, this refers to the callback, so
                               // this::finishActivity is the helper below. The 800 ms delay lets
                               // the success dialog show before the screen closes.
                               postDelayed(this::finishActivity, 800);
                           } else if (baseStringBean.getCode() == 401){
                               logout();
                           } else {
                               ToastUtils.show(baseStringBean.getMsg());
                           }
                       }

                       @Override
                       public void onError(
                               Call           call,
                               Exception      e,
                               int            id
                       ) {
                           dismissLoading();
                           ToastUtils.show(getString(R.string.application_error_occured));
                       }

                       private void finishActivity() {
                           ComputerCodeActivity.this.finish();
                       }
                   });
    }

    public final void openTutorialVideo() {
        Bundle bundle = new Bundle();

        bundle.putString("title", "电脑端上传教程视频");
        bundle.putString("video", API.COMPUTER_VIDEO_URL);
        // The title, the video URL constant and type 1 are passed to VideoPlayerActivity as
        // extras.
        bundle.putInt("type", 1);

        openActivityWithBundle(VideoPlayerActivity.class, bundle);
    }
}
