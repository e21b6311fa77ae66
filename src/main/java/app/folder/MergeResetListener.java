/*
 * Buttons of the terminal-mismatch dialog raised by MergeCheckCallback: the left one only closes
 * it, and the right one closes it and passes the callback's selected records to mergeSettings for
 * one combined setting.
 */
package app.folder;

import app.dialog.AgreementDialog;

public class MergeResetListener implements AgreementDialog.ButtonListener {
    public final AgreementDialog dialog;
    public final MergeCheckCallback callback;

    public MergeResetListener(MergeCheckCallback callback, AgreementDialog dialog) {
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
        this.callback.fragment.mergeSettings(this.callback.list);
    }
}
