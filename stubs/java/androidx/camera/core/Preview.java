// Stand-in for CameraX (androidx.camera:camera-core), a camera device library not served by any
// registry here: only what this app calls. The preview use case: it keeps the surface provider it
// is given; no frames are drawn.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Where the preview would be drawn (a PreviewView's). */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider provider) {
        surfaceProvider = provider;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
