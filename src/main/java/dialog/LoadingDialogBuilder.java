/*
 * Builds an untitled dialog with a spinner above the message; create only builds it, and show
 * builds and opens it in one step. Both settings are read when create runs, so changing the
 * builder afterwards does not touch a dialog already made.
 */
package dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds a loading dialog: a spinner with a message under it.
 */
public class LoadingDialogBuilder {

    public final Context context;
    public String message;
    public boolean cancelable = true;

    public LoadingDialogBuilder(Context context) {
        this.context = context;
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public LoadingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ChoiceDialog create() {
        ChoiceDialog dialog = new ChoiceDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24dp padding on all sides, e.g. 72 px at density 3.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // One flag drives both the back key and a touch outside, so a loading dialog is either
        // closable both ways or neither.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public ChoiceDialog show() {
        ChoiceDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
