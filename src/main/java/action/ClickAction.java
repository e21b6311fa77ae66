package action;

import android.view.View;

/**
 * Receives clicks of the implementor's views.
 */
public interface ClickAction extends View.OnClickListener {
}
