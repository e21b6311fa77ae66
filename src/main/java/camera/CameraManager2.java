/*
 * Owns one android.hardware.Camera for the scan screen. open attaches it to a preview surface,
 * requestPreviewFrame asks for one frame at a time, and close releases it. Every method is
 * synchronized on the instance, so frame requests from the decode side do not overlap with the
 * screen's open and close.
 */
package camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The scan screen's camera: opened onto the preview surface, it hands out preview frames.
 */
public class CameraManager2 {

    private Camera camera;

    /**
     * Opens the back camera (once) and starts its preview on the surface.
     */
    public synchronized void open(SurfaceHolder holder) throws IOException {
        // A second open keeps the same camera and only re-attaches the surface and restarts the
        // preview.
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // Both kinds of failure become IOException, so callers handle a single checked
                // type.
                throw new IOException("camera cannot be opened", e);
            }
            if (camera == null) {
                throw new IOException("no back camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    /**
     * Asks for the next preview frame; false when the camera is closed.
     */
    public synchronized boolean requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera == null) {
            return false;
        }
        // One-shot: the callback gets a single frame, so the caller must ask again for each next
        // frame.
        camera.setOneShotPreviewCallback(callback);
        return true;
    }

    /**
     * Stops the preview and lets the camera go; nothing happens when it is not open.
     */
    public synchronized void close() {
        if (camera != null) {
            // The pending callback is removed before stopping. Setting camera to null lets a later
            // open start from scratch.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
