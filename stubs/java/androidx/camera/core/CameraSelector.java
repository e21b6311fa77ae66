// Stand-in for CameraX (androidx.camera:camera-core), a camera device library not served by any
// registry here: only what this app calls. Which camera to use; the stand-in has one, the back one.
package androidx.camera.core;

public final class CameraSelector {

    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
