/*
 * Builds a 4-by-3 keypad in code from KEYS and routes every tap through press to a single
 * listener. Each tap fires two listener methods, so a screen implements one method of each pair
 * and leaves the other empty.
 */
package com.fenvonix.fastprint.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's number keypad: 1-9, 0 and a delete key.
 */
public class KeyboardLayout extends LinearLayout {

    /**
     * Laid out three per row in order, so index 9 is the blank bottom-left cell; press recognises
     * the delete key by comparing with the last entry.
     */
    public static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};

    public KeyboardInputListener listener;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each row is 52dp tall, e.g. 136 px at density 2.625 once the cast drops the .5; width 0
        // with weight 1 gives each key a third of the row.
        int height = (int) (52 * getResources().getDisplayMetrics().density);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                String key = KEYS[row * 3 + col];
                TextView button = new TextView(context);
                button.setText(key);
                button.setTextSize(20);
                button.setGravity(Gravity.CENTER);
                button.setTag(key);
                // The blank cell is still added so the grid stays aligned, but it gets no click
                // listener.
                if (!key.isEmpty()) {
                    button.setOnClickListener(v -> press((String) v.getTag()));
                }
                line.addView(button, new LayoutParams(0, height, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Any text other than the delete key counts as input, so a direct call with another string is
     * passed on as typed; with no listener the press is dropped.
     */
    public void press(String key) {
        if (listener == null) {
            return;
        }
        if (key.equals(KEYS[KEYS.length - 1])) {
            listener.onBackspace();
            listener.onDelete();
        } else {
            listener.onKeyInput(key);
            listener.onInput(key);
        }
    }

    public void setOnKeyboardInputListener(KeyboardInputListener listener) {
        this.listener = listener;
    }

    /**
     * A key or the delete key was pressed; implement the pair that fits.
     */
    public interface KeyboardInputListener {
        default void onKeyInput(String key) {
        }

        default void onInput(String key) {
        }

        default void onBackspace() {
        }

        default void onDelete() {
        }
    }
}
