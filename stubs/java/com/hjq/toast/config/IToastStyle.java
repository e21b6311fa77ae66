// Stand-in for the Toaster library (com.hjq.toast), not served by any registry here: only what this
// app's Toaster stand-in uses.
package com.hjq.toast.config;

import android.content.Context;
import android.view.View;

/** How a toast looks. */
public interface IToastStyle {

    /**
     * Makes the view of one toast; called on the main thread once per toast. The text goes into it:
     * the view is a TextView, or holds a TextView with the id android.R.id.message.
     */
    View createView(Context context);
}
