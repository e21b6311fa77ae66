/*
 * Collects a user's real name, ID number and ID card image for identity verification. initData
 * fills the form from stored user info. Tapping the image area offers album or camera through
 * MediaPicker. The chosen file is uploaded, and the URL the server returns goes to a recognition
 * request that fills in the name and number. idcardFileUrl is the shared state: it is set from
 * stored info or after recognition succeeds, then sent on submit. A successful submit is reported
 * to the optional AuthSuccessListener, and onDestroy cancels requests still in flight.
 */
package app.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import dialog.ChoiceDialog;
import dialog.ChoiceDialogBuilder;
import dialog.DialogHelper;

import com.fenvonix.fastprint.R;
import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.OCRBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.AuthenticationActivity;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.file.MediaPicker;

import java.io.File;

import toast.ToastUtils;

import okhttp3.Call;

/**
 * 实名认证界面
 */
public class IdentityAuthFragment extends BaseFragment<AuthenticationActivity> implements MediaPicker.SingleSelectCallback {
    private ImageView idcardImageView;
    private EditText nameInput;
    private EditText idcardInput;
    private String idcardFileUrl;
    private AuthSuccessListener successListener;

    /**
     * Stores the given string in the fragment arguments under a fixed key.
     */
    public static IdentityAuthFragment newInstance(String param) {
        IdentityAuthFragment fragment = new IdentityAuthFragment();
        Bundle args = new Bundle();
        args.putString("IdentityAuthFragment_param_key", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_realnameauthen;
    }

    @Override
    public void initView() {
        idcardImageView = findViewById(R.id.if_left);

        nameInput = findViewById(R.id.et_name);
        idcardInput = findViewById(R.id.et_id_number);
        AppCompatButton authButton = findViewById(R.id.btn_auth);

        FrameLayout gotoCamera = findViewById(R.id.recordLayout);
        // Both views route clicks to this fragment's onClick, which tells them apart by view id.
        gotoCamera.setOnClickListener(this);
        authButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Pre-filling the URL here means a user who already has a stored card image can submit
        // without uploading a new one.
        idcardFileUrl = UserInfoManager.getInstance().getIdcardFile();
        String idcard = UserInfoManager.getInstance().getIdcard();
        String name = UserInfoManager.getInstance().getName();
        if (!TextUtils.isEmpty(idcardFileUrl)) {
            Glide.with(this).load(idcardFileUrl).into(idcardImageView);
        }
        if (!TextUtils.isEmpty(name)) {
            nameInput.setText(name);
        }
        if (!TextUtils.isEmpty(idcard)) {
            idcardInput.setText(idcard);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.recordLayout) {
            // Item position 0 opens the album and position 1 the camera; openPicker branches on
            // that position.
            new ChoiceDialogBuilder(getContext())
                    .setList("相册", "相机")
                    .setListener((dialog, position, item) -> openPicker(dialog, position, (String) item))
                    .show();
        } else if (id == R.id.btn_auth) {
            submitAuth();
        }
    }

    /**
     * 打开相册或相机
     */
    private void openPicker(ChoiceDialog dialog, int position, String item) {
        if (getContext() == null) return;
        // The directory under the app's private files dir must exist before either picker opens.
        // If mkdirs fails, the method returns and no picker is shown.
        File cameraDirectory = new File(getContext().getFilesDir(), Constant.AVATAR);
        if (!cameraDirectory.exists()) {
            boolean result = cameraDirectory.mkdirs();
            if (!result) {
                return;
            }
        }

        if (position == 0) {
            MediaPicker.pickImage(requireActivity(), this,true,100);
        } else {
            MediaPicker.captureImage(requireActivity(), this,true,100);
        }
    }

    @Override
    public void onSingleSelected(boolean success, String selectedPath) {
        // A cancelled or failed pick, or an empty path, starts no upload and no loading dialog.
        if (success && !TextUtils.isEmpty(selectedPath)) {
            File file = new File(selectedPath);
            showLoading("正在上传头像...");
            OkHttpUtils.post()
                    .url(API.UPLOAD_ID_CARD)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addFile("file", file.getName(), file)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            // On code 0 the returned data is the stored image URL. The loading
                            // dialog is left open because uploadIdCard continues the same flow and
                            // closes it.
                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                            if (bean.getCode() == 0) {
                                String url = bean.getData();
                                uploadIdCard(url);
                            } else if (bean.getCode() == 401) {
                                logout();
                            } else {
                                // Other non-zero codes close the loading dialog and show the
                                // server message.
                                dismissLoadingDelayed();
                                ToastUtils.show(bean.getMsg());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDelayed();
                            ToastUtils.show("身份证上传失败！");
                        }

                        @Override
                        public void inProgress(float progress, long total, int id) {
                            super.inProgress(progress, total, id);
                        }
                    });
        }
    }

    private void uploadIdCard(String idcardFile) {
        // An empty URL sends no recognition request and closes the loading dialog.
        if (TextUtils.isEmpty(idcardFile)) {
            dismissLoadingDelayed();
            return;
        }
        OkHttpUtils.post()
                .url(API.GET_ID_CARD_BY_IMG)
                .tag(this)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("idcardFile", idcardFile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The loading dialog closes as soon as recognition answers, whatever
                            // the result code.
                            dismissLoadingDelayed();
                            OCRBean bean = GsonHelper.parse(response, OCRBean.class);
                            if (bean.getCode() == 0) {
                                Glide.with(IdentityAuthFragment.this).load(idcardFile).into(idcardImageView);
                                String name = bean.getData().getIdcard_name();
                                String idcard = bean.getData().getIdcard_number();
                                // The URL is kept even when recognition returns no name or number,
                                // so a later submit still sends this image.
                                idcardFileUrl = idcardFile;
                                // The fields are only overwritten when both values were
                                // recognised; otherwise the typed text stays and a toast asks for
                                // a correct image.
                                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idcard)) {
                                    idcardInput.setText(idcard);
                                    nameInput.setText(name);
                                } else {
                                    ToastUtils.show("请上传正确的身份证图片");
                                }
                                // This success dialog appears whenever the code is 0, including
                                // the case where the toast above was also shown.
                                new DialogHelper.DialogBuilder(getActivity())
                                        .setType(DialogHelper.TYPE_SUCCESS)
                                        .setMessage("上传成功")
                                        .show();
                            } else if (bean.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(bean.getMsg());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDelayed();
                        ToastUtils.show(getString(R.string.http_error_hint));
                    }
                });
    }

    /**
     * 提交认证
     */
    private void submitAuth() {
        String name = nameInput.getText().toString();
        String idNumber = idcardInput.getText().toString();
        // Both fields must be non-empty before any request is made; otherwise a toast asks the
        // user to complete their details.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(idNumber)) {
            showLoading(getString(R.string.sending));
            OkHttpUtils.post()
                    .url(API.APP_USER_EDIT)
                    .tag(this)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("idcard", idNumber)
                    .addParams("name", name)
                    .addParams("idcardFile", idcardFileUrl)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            // The loading dialog closes before the body is parsed; a parse failure
                            // here is not caught.
                            dismissLoadingDelayed();
                            BaseStringBean bean = GsonHelper.parse(response, BaseStringBean.class);
                            if (bean.getCode() == 0) {
                                // With no listener set, a successful submit only closes the
                                // loading dialog.
                                if (successListener != null) {
                                    successListener.onIdentityAuthSuccess();
                                }
                            } else if (bean.getCode() == 401) {
                                logout();
                            } else {
                                ToastUtils.show(bean.getMsg());
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissLoadingDelayed();
                            ToastUtils.show(getString(R.string.http_error_hint));
                        }
                    });
        } else {
            ToastUtils.show("请补充完整个人信息！");
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any upload, recognition or submit requests still in flight that carry this
        // fragment's tag.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();
    }

    /**
     * 实名认证成功
     */
    public interface AuthSuccessListener {
        void onIdentityAuthSuccess();
    }

    /**
     * Called by the host so it learns when submit succeeds. A later call replaces the previous
     * listener.
     */
    public void setSuccessListener(AuthSuccessListener successListener) {
        this.successListener = successListener;
    }
}
