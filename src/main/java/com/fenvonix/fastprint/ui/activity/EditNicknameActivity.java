/*
 * Edits the user's nickname. The toolbar's save action posts the non-empty text as nickname with
 * the bearer token, and a success reply updates the cached nickname and closes the screen a second
 * later. A 401 reply logs out and other codes show the server's message. A clear button empties
 * the field and is shown only while the field has text. Requests carry this activity as their tag
 * so onDestroy can cancel them.
 */
package com.fenvonix.fastprint.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import click.ClickDispatcher;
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

public class EditNicknameActivity extends BaseActivity {

    public EditText  nicknameInput;
    public ImageView clearButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews() {
        MyToolbar toolbar = findViewById(R.id.my_toolbar);

        this.nicknameInput = findViewById(R.id.nickname_input);
        this.clearButton = findViewById(R.id.clear_button);

        toolbar.resetLeftIcon()
               .setTitle("修改昵称")
               .setRightText("保存")
               .setDefaultBarColor()
               .setListener(new ToolbarClickListener() {
                   @Override
                   public void onIconBackClick() {
                       finish();
                   }

                   @Override
                   public void onRightTextClick() {
                       submitNickname();
                   }
               });

        // Clicks on the clear button go straight to clearInput, not through onClick.
        clearButton.setOnClickListener(this::clearInput);

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int          start,
                    int          count,
                    int          after
            ) {

            }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int          start,
                    int          before,
                    int          count
            ) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the text only after an edit, so before the first change the
                // layout decides it. Emptying through clearInput also passes through here and
                // hides the button.
                if(!TextUtils.isEmpty(s)){
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels any request still tagged with this activity before the activity itself is torn
        // down.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Other clicks are routed through ClickDispatcher.
        ClickDispatcher.dispatch(this, v);
    }

    private void clearInput(View v) {
        this.nicknameInput.setText("");
    }

    public final void submitNickname() {
        String nickname = nicknameInput.getText().toString();

        // TextUtils.isEmpty checks only length, so a name made of spaces passes and is sent.
        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.show(getString(R.string.nickname_cannot_be_empty));
            return;
        }

        showLoading(getString(R.string.retouching_dot_dot_dot));
        OkHttpUtils.post()
                   .url(API.APP_USER_EDIT)
                   .tag(this)
                   .addHeader("Authorization",
                              TokenManager.getInstance().getBearerToKen()
                   )
                   .addParams("nickname", nickname)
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
                               new DialogHelper.DialogBuilder(EditNicknameActivity.this).setIconType(DialogHelper.ICON_SUCCESS)
                                                                                        .setTipWord(R.string.operation_successful)
                                                                                        .show();
                               // The cached nickname changes only after the server returns code 0.
                               UserInfoManager.getInstance().setNickname(nickname);
                               // Inside the callback, this refers to the callback, so the private
                               // helper below reaches the activity's finish. The 1000 ms delay
                               // leaves time for the success dialog.
                               postDelayed(this::finishActivity, 1000);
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
                           EditNicknameActivity.this.finish();
                       }
                   });
    }
}
