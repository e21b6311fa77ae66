// Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView), which
// no registry here serves: only the members this app calls. A dialog with the first column as a
// list (the WheelView stand-in) and a "确定" button that hands the current row to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    private final Dialog dialog;
    private final WheelView wheel;
    private final Button confirm;
    private final OnOptionsSelectListener listener;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        wheel = new WheelView(context);
        confirm = new Button(context);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> returnData());
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(confirm);
        layout.addView(wheel);
        dialog.setContentView(layout);
    }

    /** Only the first column is shown; the linked second and third columns are not used here. */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        wheel.setAdapter(new ArrayWheelAdapter<>(options1Items == null ? new ArrayList<T>() : options1Items));
        wheel.setCurrentItem(0);
    }

    public void returnData() {
        if (listener != null) listener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, confirm);
        dismiss();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
