/*
 * Collects the item texts and a callback, then show builds a vertical list of clickable rows in
 * code, adds a grey cancel row and opens the dialog at once. The click, cancel and dismiss
 * handlers read the builder's fields when they run, not when show is called. The three item
 * setters and the two setListener forms over setCallback each store into one field.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Builds a dialog that lists choices (e.g. 相册 / 相机) with a cancel row under them.
 */
public class ChoiceDialogBuilder {

    public final Context context;
    public List<String> items;
    public ChoiceCallback<String> callback;

    public ChoiceDialogBuilder(Context context) {
        this.context = context;
    }

    public ChoiceDialogBuilder setList(String... items) {
        // Arrays.asList wraps the varargs array in a fixed-size list; show reads items.size()
        // straight away, so one of the item setters must run before it.
        this.items = Arrays.asList(items);
        return this;
    }

    public ChoiceDialogBuilder setItems(String... items) {
        return setList(items);
    }

    public ChoiceDialogBuilder setChoices(String... items) {
        return setList(items);
    }

    public ChoiceDialogBuilder setCallback(ChoiceCallback<String> callback) {
        this.callback = callback;
        return this;
    }

    public ChoiceDialogBuilder setListener(ChoiceCallback<String> callback) {
        return setCallback(callback);
    }

    public ChoiceDialogBuilder setListener(OnItemSelectedListener listener) {
        // Adapts the plain listener by overriding only onSelected, so it gets exactly one call per
        // pick although the dialog fires three methods.
        return setCallback(new ChoiceCallback<String>() {
            @Override
            public void onSelected(ChoiceDialog dialog, int position, String item) {
                listener.onItemSelected(dialog, position, item);
            }
        });
    }

    public ChoiceDialog show() {
        ChoiceDialog dialog = new ChoiceDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            layout.addView(row(items.get(i), Color.BLACK, v -> {
                // The dialog is closed before any callback runs; the callback is read from the
                // field at tap time, so setting it after show still takes effect.
                dialog.dismiss();
                if (callback != null) {
                    callback.onSelected(dialog, position, items.get(position));
                    callback.onItemSelected(dialog, position, items.get(position));
                    callback.onChoose(dialog, position, items.get(position));
                }
            }));
        }
        // The cancel row, like the back key, goes through cancel, which calls onCancel and then,
        // since cancelling also dismisses, onDismiss.
        layout.addView(row("取消", Color.GRAY, v -> dialog.cancel()));
        dialog.setOnCancelListener(d -> {
            if (callback != null) callback.onCancel(dialog);
        });
        dialog.setOnDismissListener(d -> {
            if (callback != null) callback.onDismiss(dialog);
        });
        dialog.setContentView(layout);
        dialog.show();
        return dialog;
    }

    TextView row(String text, int color, android.view.View.OnClickListener listener) {
        TextView row = new TextView(context);
        // 16dp padding on every side, e.g. 48 px at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setText(text);
        row.setTextColor(color);
        row.setOnClickListener(listener);
        return row;
    }

    /**
     * A choice given as a lambda: the dialog, the position and the item.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(ChoiceDialog dialog, int position, Object item);
    }
}
