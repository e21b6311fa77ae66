/*
 * Hands back one page of the waiting-print list to its caller, either as loaded data or as a
 * failure.
 */
package app.callback;

import com.fenvonix.fastprint.bean.response.WaitingPrintBean;

/**
 * Told how a page of the waiting-print list loaded.
 */
public interface RecordsCallback {
    void onLoaded(WaitingPrintBean.DataBean data);

    void onFail();
}
