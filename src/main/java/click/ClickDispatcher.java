/*
 * Logs each click as the host's simple class name plus the clicked view's resource entry name, or
 * no-id when the view has no id. A null host or view is ignored, and nothing else happens.
 */
package click;

import android.util.Log;
import android.view.View;

/**
 * Where screens hand on their clicks: it records which host and view were clicked. The host
 * itself does the work in its own onClick.
 */
public final class ClickDispatcher {

    private ClickDispatcher() {
    }

    public static void dispatch(Object host, View v) {
        if (host == null || v == null) {
            return;
        }
        String name = v.getId() == View.NO_ID ? "no-id" : v.getResources().getResourceEntryName(v.getId());
        Log.d("ClickDispatcher", host.getClass().getSimpleName() + " clicked " + name);
    }
}
