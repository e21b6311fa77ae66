// Stand-in for the Toaster library (com.hjq.toast), not served by any registry here: only the
// members this app calls. It shows a real android.widget.Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastStyle;

/** Static toasts, set up once by the Application. */
public final class Toaster {

    private static Application application;
    private static IToastStyle style;
    private static boolean gravitySet;
    private static int gravity;
    private static int xOffset;
    private static int yOffset;
    private static Toast current;

    private Toaster() {
    }

    public static void init(Application app) {
        application = app;
    }

    /** The look of later toasts; null goes back to the plain system toast. */
    public static void setStyle(IToastStyle toastStyle) {
        style = toastStyle;
    }

    /** Where later toasts show, as in Toast.setGravity. */
    public static void setGravity(int toastGravity, int x, int y) {
        gravity = toastGravity;
        xOffset = x;
        yOffset = y;
        gravitySet = true;
    }

    /** Shows the text (nothing for empty text); the toast before it, if still up, is cancelled. */
    public static void show(final CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("Toaster.init(Application) was not called");
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showNow(text);
                }
            });
        }
    }

    private static void showNow(CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        // Every toast is LENGTH_SHORT here; the library, unless it is given a duration, shows
        // longer text with LENGTH_LONG.
        Toast toast = Toast.makeText(application, text, Toast.LENGTH_SHORT);
        if (style != null) {
            View view = style.createView(application);
            TextView message = view instanceof TextView
                    ? (TextView) view
                    : (TextView) view.findViewById(android.R.id.message);
            if (message == null) {
                throw new IllegalStateException("the toast style's view has no TextView for the text");
            }
            message.setText(text);
            toast.setView(view);
        }
        if (gravitySet) {
            toast.setGravity(gravity, xOffset, yOffset);
        }
        current = toast;
        toast.show();
    }
}
