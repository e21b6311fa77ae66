/*
 * Buttons of the reset confirmation raised by BatchActionListener: the left one only closes the
 * dialog, and the right one closes it and then opens print settings for the listener's row through
 * onSetupClick.
 */
package app.folder;

import app.dialog.AgreementDialog;

public class BatchResetListener implements AgreementDialog.ButtonListener {
    public final AgreementDialog dialog;
    public final BatchActionListener callback;

    public BatchResetListener(BatchActionListener callback, AgreementDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onLeftClick() {
        this.dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        this.dialog.dismiss();
        this.callback.fragment.onSetupClick(this.callback.pos);
    }
}
