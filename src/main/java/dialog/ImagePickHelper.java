/*
 * Holds a close hook for the album/camera choice dialog that takes the listener and the dialog and
 * does nothing with either.
 */
package dialog;

import app.folder.AlbumCameraListener;

/**
 * The album/camera choice of the student card picture: what happens when its dialog closes.
 */
public final class ImagePickHelper {

    private ImagePickHelper() {
    }

    /**
     * The dialog is already closed and the pick (if any) was started by the chosen item; nothing
     * more is to be done.
     */
    public static void onDismiss(AlbumCameraListener listener, ChoiceDialog dialog) {
    }
}
