/*
 * Builds and shows a small untitled dialog with a coloured circle for the result type above a
 * message, then closes it from the main thread's handler after duration milliseconds. The many
 * public constants are other names for the type codes, and setters with several names write the
 * same builder field.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Short tips: an icon for the kind of result and a message, closed by itself after a moment.
 */
public final class DialogHelper {

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_WARNING = 3;
    public static final int TYPE_FINISH = 4;
    /**
     * The aliases below all resolve to TYPE_SUCCESS, TYPE_ERROR or TYPE_WARNING, so comparing any
     * of them with the TYPE_ values works.
     */
    public static final int TYPE_FAIL = TYPE_ERROR;
    public static final int ICON_SUCCESS = TYPE_SUCCESS;
    public static final int ICON_ERROR = TYPE_ERROR;
    public static final int SUCCESS_ICON = TYPE_SUCCESS;
    public static final int WARNING_ICON = TYPE_WARNING;
    public static final int TipIcon = TYPE_SUCCESS;
    public static final int tipIcon = TYPE_SUCCESS;
    public static final int SUCCESS = TYPE_SUCCESS;
    public static final int FAIL = TYPE_ERROR;

    /**
     * Default time on screen in milliseconds, copied into each builder when it is created.
     */
    public static final long DURATION = 2000;

    private DialogHelper() {
    }

    public static class DialogBuilder {

        public final Context context;
        /**
         * With no setIcon call the circle is green, as for success.
         */
        public int type = TYPE_SUCCESS;
        public String message;
        public boolean cancelable = true;
        public long duration = DURATION;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setIcon(int type) {
            this.type = type;
            return this;
        }

        public DialogBuilder setIconType(int type) {
            return setIcon(type);
        }

        public DialogBuilder setType(int type) {
            return setIcon(type);
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessageRes(int resId) {
            // The string is looked up at once, so the text is fixed when this setter runs.
            return setMessage(context.getString(resId));
        }

        public DialogBuilder setTipWord(int resId) {
            return setMessageRes(resId);
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Dialog show() {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int padding = (int) (20 * density);
            layout.setPadding(padding, padding, padding, padding);
            GradientDrawable icon = new GradientDrawable();
            icon.setShape(GradientDrawable.OVAL);
            // Any code other than success, warning or finish, including TYPE_ERROR and unknown
            // numbers such as 0, gives the red circle.
            icon.setColor(type == TYPE_SUCCESS ? Color.rgb(46, 160, 67) : type == TYPE_WARNING
                    ? Color.rgb(230, 140, 20) : type == TYPE_FINISH ? Color.rgb(30, 111, 217) : Color.rgb(210, 50, 45));
            View iconView = new View(context);
            iconView.setBackground(icon);
            // A 40dp circle, e.g. 120 px square at density 3.
            layout.addView(iconView, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.BLACK);
            layout.addView(text);
            dialog.setContentView(layout);
            // Decides only whether the back key can close it early; the timed close runs either
            // way.
            dialog.setCancelable(cancelable);
            dialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The user may already have closed it, so the check skips a dialog that is gone;
                // the posted task keeps the dialog referenced until the delay ends.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, duration);
            return dialog;
        }
    }
}
