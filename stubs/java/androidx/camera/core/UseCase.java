// Stand-in for CameraX (androidx.camera:camera-core), a camera device library not served by any
// registry here: only what this app calls. A use case that a ProcessCameraProvider binds.
package androidx.camera.core;

public abstract class UseCase {

    UseCase() {
    }
}
