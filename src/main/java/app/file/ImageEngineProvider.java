/*
 * Implements PictureSelector's image-loading hooks on top of Glide. Each call first checks its
 * context with the library's ActivityCompatHelper and returns silently if the check fails.
 * Otherwise it builds a Glide request bound to that context. The class keeps no state, so one
 * instance serves every picker.
 */
package app.file;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * The app's image engine for PictureSelector: album, grid and preview images load through Glide.
 * A request for a finished activity is dropped.
 */
public final class ImageEngineProvider implements ImageEngine {

    private static final ImageEngineProvider INSTANCE = new ImageEngineProvider();

    private ImageEngineProvider() {
    }

    public static ImageEngineProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Returning here leaves the ImageView as it was.
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).into(imageView);
    }

    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // override sets Glide's target size to maxWidth by maxHeight instead of the view's
        // measured size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Album covers and grid cells use fixed square targets of 180 and 200 pixels,
        // center-cropped, with the placeholder shown until the load finishes.
        Glide.with(context).load(url).override(180, 180).centerCrop()
                .placeholder(R.drawable.placeholder).into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(R.drawable.placeholder).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        // Pause and resume act on every request of the context's Glide request manager, not just
        // on those made by this engine.
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }
}
