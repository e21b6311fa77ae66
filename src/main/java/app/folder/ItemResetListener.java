/*
 * Buttons of the reset confirmation raised by ItemActionListener: the left one only closes the
 * dialog, and the right one closes it and opens print settings for that listener's row.
 */
package app.folder;

import app.dialog.AgreementDialog;

public class ItemResetListener implements AgreementDialog.ButtonListener {
    public final AgreementDialog dialog;
    public final ItemActionListener callback;

    public ItemResetListener(ItemActionListener callback, AgreementDialog dialog) {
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
