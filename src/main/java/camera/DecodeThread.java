/*
 * Runs a background looper that turns NV21 preview frames into Bitmaps and passes them to the scan
 * activity on the main thread. The camera calls onPreviewFrame, which posts decode to this thread.
 * decode posts the analysis to the main looper, and only after the analysis is the next one-shot
 * frame requested, so at most one frame is in flight. The volatile quit flag, set by quit(), is
 * checked on both sides to stop the chain.
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.briraren.lib.scanner.CommonActivity;

import java.io.ByteArrayOutputStream;

/**
 * Takes the camera's preview frames one at a time and hands each, as a picture, to the scan
 * screen's decoder for its decode mode (444: analyzeSync, 555: analyzeAsync, else decodeBitmap),
 * until the screen closes with a result or the thread quits.
 */
public class DecodeThread extends HandlerThread implements Camera.PreviewCallback {

    private final CommonActivity activity;
    private final CameraManager2 cameraManager;
    private final int decodeMode;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * It is written by quit() and read where frames arrive and on the main thread, hence volatile.
     */
    private volatile boolean quit;

    public DecodeThread(CommonActivity activity, CameraManager2 cameraManager, int decodeMode) {
        super("DecodeThread");
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.decodeMode = decodeMode;
        // start() must come before getLooper(), which waits until the thread's looper exists. The
        // handler must exist before the first frame is requested, because onPreviewFrame posts to
        // it.
        start();
        handler = new Handler(getLooper());
        // The return value is ignored: if the camera is closed, no frame comes and the chain never
        // starts.
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (quit || data == null) {
            return;
        }
        // Width and height are captured here and travel with the buffer to the decode thread.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        handler.post(() -> decode(data, width, height));
    }

    private void decode(byte[] data, int width, int height) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The whole NV21 frame is compressed to JPEG at quality 90 and decoded back into a Bitmap.
        // For a 1280x720 preview the crop rect is 0,0,1280,720.
        new YuvImage(data, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        mainHandler.post(() -> {
            // The activity may have finished while the frame was decoding. Then nothing is
            // analysed and no further frame is requested.
            if (quit || activity.isFinishing()) {
                return;
            }
            if (decodeMode == 444) {
                activity.analyzeSync(frame);
            } else if (decodeMode == 555) {
                activity.analyzeAsync(frame);
            } else {
                activity.decodeBitmap(frame, 0);
            }
            // This is checked again because the analysis may finish the activity with a result.
            // Only a live screen asks for the next frame.
            if (!activity.isFinishing()) {
                cameraManager.requestPreviewFrame(this);
            }
        });
    }

    @Override
    public boolean quit() {
        // The flag is set before the looper stops, so frames already posted to the main thread are
        // dropped.
        quit = true;
        return super.quit();
    }
}
