/*
 * Handles the server's answer to the multi-record print check that printSelected sends with the
 * joined id string. Code 0 sends the same ids to requestBatchPrint, and 401 logs out. Code 2
 * reports a terminal mismatch and offers MergeResetListener, which opens merged settings for the
 * kept record list. Other codes show the server message.
 */
package app.folder;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.fastprint.bean.response.WaitingPrintBean;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import app.dialog.AgreementDialog;

import toast.ToastUtils;

import okhttp3.Call;

public class MergeCheckCallback extends StringCallback {
    public final WaitingPrintFragment fragment;
    /**
     * Comma-joined record ids, such as "11,12,13", passed on unchanged to the batch print request.
     */
    public final StringBuilder builder;
    public final ArrayList<WaitingPrintBean.DataBean.RecordsBean> list;

    public MergeCheckCallback(WaitingPrintFragment fragment, StringBuilder builder, ArrayList<WaitingPrintBean.DataBean.RecordsBean> list) {
        this.fragment = fragment;
        this.builder = builder;
        this.list = list;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        fragment.dismissLoadingDelayed();
        ToastUtils.show(fragment.getString(R.string.network_error));
    }

    @Override
    public void onResponse(String response, int id) {
        fragment.dismissLoadingDelayed();
        try {
            BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
            if (res.getCode() == 0) {
                fragment.requestBatchPrint(builder);
            } else if (res.getCode() == 401) {
                fragment.logout();
            } else if (res.getCode() == 2) {
                AgreementDialog dialog = new AgreementDialog(fragment.getContext());
                dialog.setTitle("订单与当前终端不匹配，请更换终端打印或重新设置订单。重新设置后，原订单金额将原路返回").setLeftText("取消").setRightText("重新设置").setListener(new MergeResetListener(this, dialog)).show();
            } else {
                ToastUtils.show(res.getMsg());
            }
        } catch (Exception e) {
            // A parse failure here only logs the stack trace and shows no toast, unlike the
            // single-record check.
            e.printStackTrace();
        }
    }
}
