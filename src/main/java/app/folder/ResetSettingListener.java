/*
 * Buttons of the terminal-mismatch dialog raised by CheckPrintCallback: the left one only closes
 * it, and the right one closes it and opens print settings through onSetupClick for the row the
 * print check was for.
 */
package app.folder;

import app.dialog.AgreementDialog;

public class ResetSettingListener implements AgreementDialog.ButtonListener {
    public final AgreementDialog dialog;
    public final CheckPrintCallback callback;

    public ResetSettingListener(CheckPrintCallback callback, AgreementDialog dialog) {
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
