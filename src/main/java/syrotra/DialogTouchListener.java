/*
 * A touch listener for a dialog's window view. Touches inside the content area pass through
 * unchanged, while touches outside it become events for the dialog itself. The rect's left and top
 * offset the content's own position to form the content frame in the view's coordinates. Outside
 * touches are copied, rewritten and passed to Dialog.onTouchEvent, whose result becomes the
 * listener's result.
 */
package syrotra;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 *
 * 点击对话框外关闭，不引起Activity操作，穿透问题
 *
 */
public class DialogTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int left;
    public final int top;
    /**
     * The window touch slop in pixels for this display, used to push rewritten events past the
     * window edge.
     */
    public final int touchSlop;

    public DialogTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(android.R.id.content);
        int leftIndent = left+content.getLeft();
        int rightIndent = leftIndent+content.getWidth();
        int topIndent = top+content.getTop();
        int bottomIndent = topIndent+content.getHeight();
        // Example: rect left 20 and top 40, with content at 0,0 sized 300 by 200, give a frame
        // from 20,40 to 320,240.
        RectF frame = new RectF(leftIndent,topIndent,rightIndent,bottomIndent);

        if(frame.contains(event.getX(),event.getY())){
            // Returning false leaves touches inside the frame to normal view dispatch.
            return false;
        }
        // The copy is rewritten so the original event stays unchanged.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        if(event.getAction() == MotionEvent.ACTION_UP){
            motionEvent.setAction(MotionEvent.ACTION_OUTSIDE);
        }
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.P){
            // Below Android P, the copy becomes a DOWN placed one pixel beyond the slop, above and
            // left of the window, where Dialog's out-of-bounds check sees it as outside. This
            // overrides the OUTSIDE action set above.
            motionEvent.setAction(MotionEvent.ACTION_DOWN);
            motionEvent.setLocation(-touchSlop-1,-touchSlop-1);
        }
        // A touch listener that consumes clicks is expected to call performClick so accessibility
        // services see the click.
        v.performClick();

        return dialog.onTouchEvent(motionEvent);
    }
}
