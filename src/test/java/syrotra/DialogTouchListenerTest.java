/*
 * Shows a real Dialog in a Robolectric activity and lays its decor view out at 400 x 400 by hand.
 * It then sends DialogTouchListener two ACTION_UP events, one just inside the content frame and
 * one just past it. The listener's return value says whether it consumed the touch, and the
 * dialog's showing state shows whether it closed.
 */
package syrotra;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A touch outside the dialog's content closes the dialog and is used up there; a touch inside
 * goes on to the content.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogTouchListenerTest {

    /**
     * An ACTION_UP event at (x, y) with no meta keys, stamped with the current uptime.
     */
    static MotionEvent up(float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
    }

    @Test
    public void outsideClosesTheDialogInsideGoesOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = new Dialog(activity);
        TextView content = new TextView(activity);
        content.setText("内容");
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        View decor = dialog.getWindow().getDecorView();
        // The decor is measured and laid out explicitly so that the content frame has real bounds
        // to aim the touches at.
        decor.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 400, 400);
        View frame = decor.findViewById(android.R.id.content);
        DialogTouchListener listener = new DialogTouchListener(dialog, new Rect(0, 0, 400, 400));

        // 1 px inside the frame's top-left corner. The listener returns false so the touch goes on
        // to the content, and the dialog stays open.
        assertFalse(listener.onTouch(decor, up(frame.getLeft() + 1, frame.getTop() + 1)));
        assertTrue(dialog.isShowing());

        // 5 px beyond the frame's bottom-right corner. The touch is consumed and the dialog is
        // dismissed.
        assertTrue(listener.onTouch(decor, up(frame.getRight() + 5, frame.getBottom() + 5)));
        assertFalse(dialog.isShowing());
    }
}
