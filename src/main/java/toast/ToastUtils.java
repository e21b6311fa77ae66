/*
 * Every entry point ends in Toaster.show: showToast only forwards to show, and showRes first turns
 * the resource id into text through the application context.
 */
package toast;

import com.fenvonix.fastprint.basic.MyApplication;
import com.hjq.toast.Toaster;

/**
 * The app's toasts, shown through the toast library set up in MyApplication.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(CharSequence text) {
        Toaster.show(text);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(MyApplication.getContext().getString(resId));
    }
}
