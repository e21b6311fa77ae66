/*
 * Compares the screen position of a touch with the focused EditText's on-screen bounds; when the
 * touch falls outside, it hides the keyboard and drops focus.
 */
package app.file;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard when a touch lands outside the focused input.
 */
public final class KeyboardHelper {

    private KeyboardHelper() {
    }

    public static void hideKeyboardOutside(MotionEvent event, View focus, Activity activity) {
        // A null focus, or one that is not an EditText, leaves the keyboard alone.
        if (activity == null || !(focus instanceof EditText)) {
            return;
        }
        Rect rect = new Rect();
        focus.getGlobalVisibleRect(rect);
        // Raw coordinates and getGlobalVisibleRect are both in screen space, so the test also
        // holds inside scrolled layouts.
        if (!rect.contains((int) event.getRawX(), (int) event.getRawY())) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            focus.clearFocus();
        }
    }
}
