package action;

import android.view.View;

import androidx.annotation.IdRes;

/**
 * Looks up views in the implementor's view tree.
 */
public interface ViewAction {

    <V extends View> V findViewById(@IdRes int id);
}
