/*
 * Lets the user tick any of three fixed problem options and then confirm. onConfirm collects the
 * string-resource text of each ticked box, in box order. When nothing is ticked it shows a toast
 * and keeps the dialog open. Otherwise it hands the list to SelectListener and dismisses.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import toast.ToastUtils;
import base.BaseDialog;
import com.fenvonix.fastprint.R;

public class CheckDialog extends BaseDialog {
    public CheckBox checkOne, checkTwo, checkThree;
    public SelectListener listener;

    public CheckDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_check;
    }

    @Override
    public void initViews(Context context) {
        checkOne = findViewById(R.id.check_one);
        checkTwo = findViewById(R.id.check_two);
        checkThree = findViewById(R.id.check_three);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirm);
    }

    /**
     * Example: with boxes one and three ticked, the list holds the tv_check1 string and then the
     * tv_check3 string. Dismiss happens even when no listener is set, but only once at least one
     * box is ticked.
     */
    private void onConfirm(View v) {
        ArrayList<String> selectedList = new ArrayList<>();
        if (checkOne.isChecked()) {
            selectedList.add(getContext().getString(R.string.tv_check1));
        }
        if (checkTwo.isChecked()) {
            selectedList.add(getContext().getString(R.string.tv_check2));
        }
        if (checkThree.isChecked()) {
            selectedList.add(getContext().getString(R.string.tv_check3));
        }
        if (selectedList.size() == 0) {
            ToastUtils.show("请选择您遇到的问题！");
        } else {
            if (listener != null) {
                listener.onSelected(selectedList);
            }
            dismiss();
        }
    }

    public CheckDialog setListener(SelectListener onSelect) {
        this.listener = onSelect;
        return this;
    }

    public interface SelectListener {
        void onSelected(ArrayList<String> selectedList);
    }
}
