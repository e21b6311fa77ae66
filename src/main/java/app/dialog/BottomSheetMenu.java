/*
 * Shows a material bottom sheet with an optional title and icon, a cancel button and a list of
 * text rows added by setItems. The rows and the cancel button all report to one ItemListener. A
 * row passes its position in the order given to setItems, and cancel calls onCancel. All views are
 * found in the constructor, so the setters can run right after construction.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenvonix.fastprint.R;

/**
 * 底部滑出菜单对话框
 */
public class BottomSheetMenu extends BottomSheetDialog implements View.OnClickListener {
    public final ImageView iconView;
    public final LinearLayout itemContainer;
    public final TextView titleView;
    public ItemListener listener;

    public BottomSheetMenu(Context context) {
        super(context);
        View view = getLayoutInflater().inflate(R.layout.sheet_dialog_menu, null);
        TextView cancelButton = view.findViewById(R.id.btn_cancel);
        titleView = view.findViewById(R.id.sheet_title);
        itemContainer = view.findViewById(R.id.item_container);
        iconView = view.findViewById(R.id.icon_view);
        cancelButton.setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Forwards only the row's index; with no listener set, the tap is dropped.
     */
    private void onItemClick(int index, View v) {
        if (listener != null) {
            listener.onItemSelected(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only notifies the listener, and the sheet is not dismissed here.
        if (v.getId() == R.id.btn_cancel) {
            if (listener != null) listener.onCancel();
        }
    }

    /**
     * Each call adds rows after any existing ones, and the indexes restart at 0 for each call. For
     * example, two calls with two items each give rows reporting 0, 1, 0, 1.
     */
    public BottomSheetMenu setItems(String... items) {
        for (int i = 0; i < items.length; i++) {
            // Inflated against itemContainer with attach set to false, so the container's layout
            // params apply while addView below attaches the row exactly once.
            FrameLayout itemView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_sheet_item, itemContainer, false);
            final TextView item = itemView.findViewById(R.id.item_text);
            item.setText(items[i]);
            itemContainer.addView(itemView);
            // A final copy of i is needed because the lambda cannot capture the changing loop
            // variable.
            final int index = i;
            item.setOnClickListener(v -> onItemClick(index, v));
        }
        return this;
    }

    public BottomSheetMenu setTitle(String title) {
        // A null or empty title leaves the layout's existing title text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public BottomSheetMenu setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public BottomSheetMenu setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ItemListener {
        void onItemSelected(int index);

        void onCancel();
    }
}
