/*
 * A plain platform Dialog; ChoiceDialogBuilder also creates it and passes it to every callback.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's plain dialog, built by LoadingDialogBuilder.
 */
public class ChoiceDialog extends Dialog {

    public ChoiceDialog(Context context) {
        super(context);
    }
}
