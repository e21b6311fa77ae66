/*
 * Handles the four-item menu that onPrintClick shows for a paid record that is unprinted or partly
 * printed; it runs the chosen action on the row at pos and then closes the menu. It adds one rule
 * to the batch-menu handling: a record whose rule code is "a6_photo" gets a toast instead of the
 * reset confirmation.
 */
package app.folder;

import app.dialog.AgreementDialog;
import app.dialog.BottomSheetMenu;

import toast.ToastUtils;

public class ItemActionListener implements BottomSheetMenu.ItemListener {
    public final WaitingPrintFragment fragment;
    public final int pos;
    public final BottomSheetMenu menu;

    public ItemActionListener(WaitingPrintFragment fragment, int pos, BottomSheetMenu menu) {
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
            case 1:
                // A null rule code counts as not a photo print. The break inside this block leaves
                // the switch, so the toast below is reached only for "a6_photo".
                if (this.fragment.records.get(this.pos).getRuleCode() == null || !this.fragment.records.get(this.pos).getRuleCode().equals("a6_photo")) {
                    String info;
                    // Status 3 or 0 together with order status 1 warns that the earlier payment is
                    // refunded according to what was printed; any other pair gets a plain
                    // confirmation.
                    if (this.fragment.records.get(this.pos).getStatus() == 3 && this.fragment.records.get(this.pos).getOrderStatus() == 1) {
                        info = "该订单状态部分打印，重新设置付款后，之前的付款根据打印情况折算后原路退回";
                    } else if (this.fragment.records.get(this.pos).getStatus() == 0 && this.fragment.records.get(this.pos).getOrderStatus() == 1) {
                        info = "该订单为已支付订单，重新设置付款后，之前的付款根据打印情况折算后原路退回";
                    } else {
                        info = "确定重新设置订单？";
                    }
                    AgreementDialog dialog = new AgreementDialog(this.fragment.getContext());
                    dialog.setTitle(info).setLeftText("取消").setRightText("确定").setListener(new ItemResetListener(this, dialog)).show();
                    break;
                }
                ToastUtils.show("照片冲印暂不支持修改设置");
                break;
            case 2: // 收藏
                this.fragment.addToMyFolder(this.pos);
                break;
            case 3: // 删除
                this.fragment.confirmDelete(this.pos);
                break;
        }
        this.menu.dismiss();
    }

    @Override
    public void onCancel() {
        this.menu.dismiss();
    }
}
