/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.contrarywind:Android-PickerView), which
 * no registry here serves. Only the members the app calls. It shows the builder's layout over a
 * plain android.widget.NumberPicker holding the first-level options in a dialog; returnData hands
 * the chosen index to the builder's listener. Second and third levels are not shown.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

public class OptionsPickerView<T> {
    public final OptionsPickerBuilder options;
    public final Dialog dialog;
    public final NumberPicker wheel;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        LinearLayout content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.VERTICAL);
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(options.context).inflate(options.layoutRes, content, false);
            content.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        }
        wheel = new NumberPicker(options.context);
        wheel.setTextSize(options.contentTextSize * options.context.getResources().getDisplayMetrics().scaledDensity);
        content.addView(wheel);
        // The library's default layout also has a cancel button and a title showing titleText;
        // here only a confirm button is built.
        if (options.layoutRes == 0) {
            // the library's own layout: a confirm button that answers the current row
            TextView confirm = new TextView(options.context);
            confirm.setText("确定");
            confirm.setGravity(Gravity.CENTER);
            confirm.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            content.addView(confirm);
        }
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        String[] labels = new String[options1Items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(options1Items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, labels.length - 1));
        wheel.setDisplayedValues(labels.length > 0 ? labels : null);
        wheel.setWrapSelectorWheel(false);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Hands the current choice to the listener. */
    public void returnData() {
        if (options.listener != null) {
            // The second and third indices are always 0 and the view is null here; the library
            // passes those wheels' current items and the clicked view.
            options.listener.onOptionsSelect(wheel.getValue(), 0, 0, null);
        }
    }
}
