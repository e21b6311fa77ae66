/*
 * Handles the four-item row menu that showItemMenu builds: each choice runs a fragment action on
 * the row at pos, and the menu is closed afterwards. The second item first shows a confirmation
 * whose wording depends on the record's print and payment status. BatchResetListener opens print
 * settings once the user confirms.
 */
package app.folder;

import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;

public class BatchActionListener implements BottomSheetMenu.ItemListener {
    public final WaitingPrintFragment fragment;
    /**
     * Index into fragment.records, fixed when the menu was built but read again at selection time,
     * so it names whatever row sits at that index then.
     */
    public final int pos;
    public final BottomSheetMenu menu;

    public BatchActionListener(WaitingPrintFragment fragment, int pos, BottomSheetMenu menu) {
        this.fragment = fragment;
        this.pos = pos;
        this.menu = menu;
    }

    @Override
    public void onItemSelected(int position) {
        switch (position) {
            case 0: // 立即打印
                this.fragment.printItem(this.pos);
                break;
            case 1: // 修改打印设置
                String info;
                // Status 3 with order status 1 gets the partial-print refund text. Status 0 with
                // order status 1 gets the paid-order refund text. Any other pair gets a plain
                // confirmation.
                if (this.fragment.records.get(this.pos).getStatus() == 3 && this.fragment.records.get(this.pos).getOrderStatus() == 1) {
                    info = "该订单状态部分打印，重新设置付款后，之前的付款根据打印情况折算后原路退回";
                } else if (this.fragment.records.get(this.pos).getStatus() == 0 && this.fragment.records.get(this.pos).getOrderStatus() == 1) {
                    info = "该订单为已支付订单，重新设置付款后，之前的付款根据打印情况折算后原路退回";
                } else {
                    info = "确定重新设置订单？";
                }
                AgreementDialog dialog = new AgreementDialog(this.fragment.getContext());
                dialog.setTitle(info).setLeftText("取消").setRightText("确定").setListener(new BatchResetListener(this, dialog)).show();
                break;
            case 2: // 收藏
                this.fragment.addToMyFolder(this.pos);
                break;
            case 3: // 删除
                this.fragment.confirmDelete(this.pos);
                break;
        }
        // Runs after every position, including values that match no case, so the menu always
        // closes.
        this.menu.dismiss();
    }

    @Override
    public void onCancel() {
        this.menu.dismiss();
    }
}
