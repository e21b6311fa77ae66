/*
 * Handles the reply to the storage-credential request that ReceiveFileActivity.fetchOssInfo sends.
 * A code of 0 caches the reply's "data" object in the static ReceiveFileActivity.ossInfo and
 * starts a background thread that runs the object upload. Any other code, or a reply that cannot
 * be parsed, falls back to the direct multipart upload. A network error abandons the upload.
 */
package com.fenvonix.fastprint.ui.activity;

import android.view.View;

import com.google.gson.JsonObject;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.UploadFile;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import toast.ToastUtils;

public class OssInfoCallback extends StringCallback {
    public final ReceiveFileActivity activity;
    public final UploadFile file;

    public OssInfoCallback(ReceiveFileActivity activity, UploadFile file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onResponse(String response, int id) {
        try {
            JsonObject data = null;
            JsonObject jsonObject = GsonHelper.parse(response, JsonObject.class);
            int code = jsonObject.get("code").getAsInt();
            String msg = jsonObject.get("msg").getAsString();
            if (code == 0) {
                data = jsonObject.get("data").getAsJsonObject();
                // Stored statically so that isOssInfoExpired and later uploads can reuse it until
                // it is less than 60 minutes from expiry.
                ReceiveFileActivity.ossInfo = data;
                new Thread(new UploadRetryRunnable(this)).start();
            } else {
                ToastUtils.show("获取OSSInfo出错！" + msg);
                activity.uploadFileToServer(file);
            }
        } catch (Exception ex) {
            ToastUtils.show("获取OSSInfo出错！" + ex.getMessage());
            activity.uploadFileToServer(file);
            ex.printStackTrace();
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // Unlike the failure branches above, no fallback upload is tried here; the activity
        // returns to the main screen after a delay.
        activity.progressLayout.setVisibility(View.GONE);
        ToastUtils.show(activity.getString(R.string.uploadFail));
        activity.scheduleReturnToMain();
    }
}
