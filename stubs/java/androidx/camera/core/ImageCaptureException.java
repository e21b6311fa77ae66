// Stand-in for CameraX (androidx.camera:camera-core), a camera device library not served by any
// registry here: only what this app calls. Why a capture failed.
package androidx.camera.core;

public class ImageCaptureException extends Exception {

    public static final int ERROR_FILE_IO = 1;

    private final int imageCaptureError;

    public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }

    public int getImageCaptureError() {
        return imageCaptureError;
    }
}
