/*
 * Handles the server's answer to the single-record print check that printItem sends. Code 0 starts
 * the actual print with requestPrint and shows the ad dialog, and 401 logs out. Code 2 means the
 * order does not match the bound terminal and offers a reset through ResetSettingListener. Any
 * other code shows the server message.
 */
package app.folder;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.BaseStringBean;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.callback.StringCallback;

import app.dialog.AgreementDialog;

import toast.ToastUtils;

import okhttp3.Call;

public class CheckPrintCallback extends StringCallback {
    public final WaitingPrintFragment fragment;
    public final int pos;

    public CheckPrintCallback(WaitingPrintFragment fragment, int pos) {
        this.fragment = fragment;
        this.pos = pos;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        // The loading indicator shown by printItem is dismissed on every outcome, before parsing,
        // so a parse failure cannot leave it showing; requestPrint shows its own indicator again.
        fragment.dismissLoadingDelayed();
        ToastUtils.show(fragment.getString(R.string.network_error));
    }

    @Override
    public void onResponse(String response, int id) {
        fragment.dismissLoadingDelayed();
        try {
            BaseStringBean res = GsonHelper.parse(response, BaseStringBean.class);
            if (res.getCode() == 0) {
                fragment.requestPrint(pos);
                fragment.showAdDialog();
            } else if (res.getCode() == 401) {
                fragment.logout();
            } else if (res.getCode() == 2) {
                AgreementDialog dialog = new AgreementDialog(fragment.getContext());
                dialog.setTitle("订单与当前终端不匹配，请更换终端打印或重新设置订单。重新设置后，原订单金额将原路返回").setLeftText("取消").setRightText("重新设置").setListener(new ResetSettingListener(this, dialog)).show();
            } else {
                ToastUtils.show(res.getMsg());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(fragment.getString(R.string.data_parse_fail));
        }
    }
}
