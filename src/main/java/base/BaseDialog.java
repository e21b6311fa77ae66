/*
 * Builds a title-less Dialog whose subclass supplies the layout id and binds its views from inside
 * the constructor.
 */
package base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * Base of the app's dialogs: the content comes from getLayoutId and its views are bound in
 * initViews as soon as the dialog is constructed, so setters can be chained on the new dialog.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        // initViews runs before the subclass's own field initializers. A subclass field with an
        // initializer is set again after initViews has assigned it.
        initViews(context);
    }

    public abstract int getLayoutId();

    public abstract void initViews(Context context);
}
