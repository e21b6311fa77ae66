// Stand-in for the WheelView library of Android-PickerView (com.contrarywind:wheelview), which no
// registry here serves: only the members this app calls. Instead of a drawn wheel it is a plain
// scrolling list; a tapped row becomes the current item.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;

/** A list of the adapter's items that keeps one current item, shown checked. */
public class WheelView extends ListView {

    private WheelAdapter<?> adapter;
    private int currentItem;
    private boolean cyclic;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChoiceMode(CHOICE_MODE_SINGLE);
    }

    /** The stand-in's list has ends; the flag is only kept. */
    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /** Shows the adapter's items; the current item stays, within the new items. */
    public final void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        super.setAdapter(new Rows(adapter));
        showCurrent();
    }

    public final void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        showCurrent();
    }

    /** The current item's index, 0 to count - 1 (0 without items). */
    public final int getCurrentItem() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return 0;
        }
        return Math.max(0, Math.min(currentItem, adapter.getItemsCount() - 1));
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        currentItem = position;
        return super.performItemClick(view, position, id);
    }

    private void showCurrent() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int index = getCurrentItem();
        setItemChecked(index, true);
        setSelection(index);
    }

    private static final class Rows extends BaseAdapter {
        private final WheelAdapter<?> items;

        Rows(WheelAdapter<?> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.getItemsCount();
        }

        @Override
        public Object getItem(int position) {
            return items.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setGravity(Gravity.CENTER);
                int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                // The list marks the current row activated.
                StateListDrawable background = new StateListDrawable();
                background.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(0x22000000));
                row.setBackground(background);
            }
            Object item = getItem(position);
            // Every item shows as String.valueOf here; the library's wheel shows IPickerViewData
            // items by their picker text and pads Integer items 0 to 9 with a leading zero.
            row.setText(item == null ? "" : String.valueOf(item));
            return row;
        }
    }
}
