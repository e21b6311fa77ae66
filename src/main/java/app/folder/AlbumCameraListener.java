/*
 * Bridges the photo-source choice dialog back to StudentAuthFragment: a picked item is forwarded
 * with its index and label, and dismissal is handed to ImagePickHelper.
 */
package app.folder;

import dialog.ChoiceCallback;
import dialog.ChoiceDialog;
import dialog.ImagePickHelper;

public final class AlbumCameraListener implements ChoiceCallback
{
    public final StudentAuthFragment fragment;

    public AlbumCameraListener(final StudentAuthFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onDismiss(final ChoiceDialog choiceDialog) {
        ImagePickHelper.onDismiss(this, choiceDialog);
    }
    
    @Override
    public final void onItemSelected(final ChoiceDialog choiceDialog, final int which, final Object item) {
        // The item is cast to String, so the dialog list must hold strings, as the fragment's list
        // does.
        StudentAuthFragment.handlePhotoOption(this.fragment, choiceDialog, which, (String) item);
    }
}
