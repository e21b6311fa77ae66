/*
 * Picks a numeric range with two non-cyclic wheels separated by a blank, one-entry center wheel.
 * Callers fill the wheels with setStartItems and setEndItems and may preset positions with
 * scrollToPositions. On confirm, the two selected strings are parsed as integers, ordered low to
 * high and passed to RangeListener before the dialog closes. startValue and endValue hold the
 * first items after the setters, and the selected items after confirm.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import com.contrarywind.adapter.ArrayWheelAdapter;
import base.BaseDialog;
import com.fenvonix.fastprint.R;

public class WheelPickerDialog extends BaseDialog {
    public WheelView startWheel, endWheel;
    public RangeListener listener;
    public String startValue,endValue;
    public TextView titleView;
    /**
     * The setters replace these with the caller's own list objects, so confirm reads from whatever
     * list the caller passed in.
     */
    public List<String> startItems=new ArrayList<>(),endItems=new ArrayList<>();

    public WheelPickerDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_wheel_picker;
    }

    @Override
    public void initViews(Context context) {
        startWheel = findViewById(R.id.wheel_start); // 左边的数字
        WheelView centerWheel = findViewById(R.id.wheel_center); // 中间的占位
        endWheel = findViewById(R.id.wheel_end); // 右边的数字
        titleView = findViewById(R.id.title_view); // 标题

        TextView cancelButton = findViewById(R.id.btn_cancel); // 取消按钮
        TextView confirmButton = findViewById(R.id.tv_confirm); // 确定按钮

        // Non-cyclic, so each wheel stops at its first and last item instead of wrapping around.
        startWheel.setCyclic(false);
        centerWheel.setCyclic(false);
        endWheel.setCyclic(false);

        // The center wheel holds a single space, so it shows as a blank separator with nothing
        // else to scroll to.
        List<String> centerHyphen=new ArrayList<>();
        centerHyphen.add(" ");
        centerWheel.setAdapter(new ArrayWheelAdapter<>(centerHyphen));


        cancelButton.setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    public WheelPickerDialog setStartItems(List<String> items) {
        // Null or empty input is ignored and keeps the previous items. Otherwise startValue
        // defaults to the first item until confirm reads the wheel.
        if (items == null || items.size() == 0) return this;
        this.startItems=items;
        startValue=startItems.get(0);
        startWheel.setAdapter(new ArrayWheelAdapter<>(items));
        return this;
    }

    public void scrollToPositions(int start, int end) {
        // Both moves are posted to the wheels' queues, so they run after pending layout. The start
        // wheel lands on the item numbered start, counting from 1, and the end wheel lands on its
        // last item.
        startWheel.post(() -> scrollStartTo(start));
        endWheel.post(this::scrollEndToLast);
    }

    public WheelPickerDialog setEndItems(List<String> items) {
        this.endItems=items;
        // endValue starts as the first item until confirm reads the wheel.
        endValue=endItems.get(0);
        endWheel.setAdapter(new ArrayWheelAdapter<>(items));
        return this;
    }

    /**
     * Example: mid 3 selects index 2, which is the third item.
     */
    private void scrollStartTo(int mid) {
        // 左边选中第 mid 项（下标为 mid - 1）
        startWheel.setCurrentItem(mid - 1);
    }

    /**
     * With ten end items this selects index 9.
     */
    private void scrollEndToLast() {
        // 右边选中最后一项
        endWheel.setCurrentItem(endItems.size() - 1);
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // Without a listener the tap does nothing and the dialog stays open. Every item must be an
        // integer string, or parseInt throws NumberFormatException. Example: a start of 8 and an
        // end of 3 reach the listener as 3 and 8, so reversed picks still give an ordered range.
        if (listener == null) return;
        startValue=startItems.get(startWheel.getCurrentItem());
        endValue=endItems.get(endWheel.getCurrentItem());
        int start=Integer.parseInt(startValue);
        int end=Integer.parseInt(endValue);
        int pStart=Math.min(start,end);
        int pEnd=Math.max(start,end);
        listener.onRangeSelected(pStart, pEnd);
        dismiss();
    }

    public WheelPickerDialog setListener(RangeListener listener) {
        this.listener = listener;
        return this;
    }

    public WheelPickerDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public interface RangeListener {
        void onRangeSelected(int start, int end);
    }
}
