/*
 * Four entry points each build a PictureSelector request: gallery or camera, single or multiple.
 * Each gets a fresh SandboxEngine and, when compress is on, a fresh LubanEngine, and passes its
 * result to SingleResult or MultiResult. The library runs the engines on each picked item, and
 * pathOf then takes the best path the LocalMedia carries. Callers get answers only through their
 * callback, and a null callback gets nothing.
 */
package app.file;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fenvonix.fastprint.bean.constant.Constant;
import com.luck.picture.lib.basic.PictureSelectionCameraModel;
import com.luck.picture.lib.basic.PictureSelectionModel;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

/**
 * Picks images from the album or the camera through PictureSelector and answers with file paths
 * the app can read: each picked image is copied into the app's sandbox, and with compress on it
 * is compressed by Luban into filesDir/images (Constant.AVATAR, made by the callers), unless it is
 * at most ignoreSizeKb kilobytes. A cancelled pick answers false with no path.
 */
public final class MediaPicker {

    private MediaPicker() {
    }

    /**
     * isSelected is true only when a non-empty path came back, so an empty result also answers
     * false with a null path.
     */
    public interface SingleSelectCallback {
        void onSingleSelected(boolean isSelected, String filePath);
    }

    /**
     * paths is null on cancel but an empty list when nothing usable came back; success is false in
     * both cases.
     */
    public interface MultiSelectCallback {
        void onMultiSelected(boolean success, List<String> paths);
    }

    /**
     * 从相册选择一张图片
     */
    public static void pickImage(FragmentActivity activity, SingleSelectCallback callback, boolean compress, int ignoreSizeKb) {
        // The gallery needs the image engine to draw its thumbnails; the camera requests below set
        // none.
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngineProvider.getInstance())
                .setSelectionMode(SelectModeConfig.SINGLE)
                .setSandboxFileEngine(new SandboxEngine());
        // Without compress no compress engine is set, so pathOf returns the sandbox copy or the
        // real path.
        if (compress) model.setCompressEngine(new LubanEngine(ignoreSizeKb));
        model.forResult(new SingleResult(callback));
    }

    /**
     * 拍一张照片
     */
    public static void captureImage(FragmentActivity activity, SingleSelectCallback callback, boolean compress, int ignoreSizeKb) {
        PictureSelectionCameraModel model = PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setSandboxFileEngine(new SandboxEngine());
        if (compress) model.setCompressEngine(new LubanEngine(ignoreSizeKb));
        model.forResult(new SingleResult(callback));
    }

    /**
     * 从相册选择至多 maxCount 张图片；displayCamera 在相册首格显示拍照入口
     */
    public static void pickImages(FragmentActivity activity, MultiSelectCallback callback, boolean compress, int maxCount,
                                  boolean displayCamera, int ignoreSizeKb) {
        // maxCount is passed to setMaxSelectNum as it is.
        PictureSelectionModel model = PictureSelector.create(activity)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngineProvider.getInstance())
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setMaxSelectNum(maxCount)
                .isDisplayCamera(displayCamera)
                .setSandboxFileEngine(new SandboxEngine());
        if (compress) model.setCompressEngine(new LubanEngine(ignoreSizeKb));
        model.forResult(new MultiResult(callback));
    }

    /**
     * 拍照：相机每次拍一张，所以 maxCount 与 displayCamera 在此不起作用，结果为一张图片的列表
     */
    public static void captureImages(FragmentActivity activity, MultiSelectCallback callback, boolean compress, int maxCount,
                                     boolean displayCamera, int ignoreSizeKb) {
        // No image engine, mode or count is set here; the result list holds the one shot.
        PictureSelectionCameraModel model = PictureSelector.create(activity)
                .openCamera(SelectMimeType.ofImage())
                .setSandboxFileEngine(new SandboxEngine());
        if (compress) model.setCompressEngine(new LubanEngine(ignoreSizeKb));
        model.forResult(new MultiResult(callback));
    }

    /**
     * The compressed file when there is one, else the sandbox copy, else the real path.
     */
    private static String pathOf(LocalMedia media) {
        // For example, a media with compress path '' and sandbox path '/s/a.jpg' gives '/s/a.jpg';
        // when both are empty the real path is returned, and that may be empty too.
        if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
            return media.getCompressPath();
        }
        if (!TextUtils.isEmpty(media.getSandboxPath())) {
            return media.getSandboxPath();
        }
        return media.getRealPath();
    }

    /**
     * Adapts the library's list result to a SingleSelectCallback.
     */
    private static final class SingleResult implements OnResultCallbackListener<LocalMedia> {
        private final SingleSelectCallback callback;

        SingleResult(SingleSelectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null callback drops the result silently.
            if (callback == null) return;
            // Only the first item is read; single mode and a camera shot each give at most one.
            String path = result == null || result.isEmpty() ? null : pathOf(result.get(0));
            callback.onSingleSelected(!TextUtils.isEmpty(path), path);
        }

        @Override
        public void onCancel() {
            if (callback != null) callback.onSingleSelected(false, null);
        }
    }

    private static final class MultiResult implements OnResultCallbackListener<LocalMedia> {
        private final MultiSelectCallback callback;

        MultiResult(MultiSelectCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            if (callback == null) return;
            List<String> paths = new ArrayList<>();
            if (result != null) {
                for (LocalMedia media : result) {
                    String path = pathOf(media);
                    // Items without any path are left out, so paths may be shorter than result.
                    if (!TextUtils.isEmpty(path)) paths.add(path);
                }
            }
            // A partial result still counts as success as long as at least one path is left.
            callback.onMultiSelected(!paths.isEmpty(), paths);
        }

        @Override
        public void onCancel() {
            // Cancel sends null, not an empty list, so callers must check before iterating.
            if (callback != null) callback.onMultiSelected(false, null);
        }
    }

    /**
     * Copies a picked content Uri into the app's sandbox, so the result is a readable file.
     */
    private static final class SandboxEngine implements UriToFileTransformEngine {
        @Override
        public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType,
                                              OnKeyValueResultCallbackListener call) {
            if (call != null) {
                // Answers at once on the calling thread, with the source path as the key and the
                // sandbox copy's path as the value; mineType is passed on as the library gave it.
                call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
            }
        }
    }

    /**
     * Luban into filesDir/images; a failed compression answers null, and the original is kept.
     */
    private static final class LubanEngine implements CompressFileEngine {
        private final int ignoreSizeKb;

        LubanEngine(int ignoreSizeKb) {
            this.ignoreSizeKb = ignoreSizeKb;
        }

        @Override
        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
            File targetDir = new File(context.getFilesDir(), Constant.AVATAR);
            // One Luban run per batch, whose listener answers once per source, on success or on
            // error.
            Luban.with(context)
                    .load(source)
                    .ignoreBy(ignoreSizeKb)
                    .setTargetDir(targetDir.getAbsolutePath())
                    .setCompressListener(new OnNewCompressListener() {
                        // Nothing is done at start, and no progress is shown.
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String source, File compressFile) {
                            // Keyed by the source string Luban reports, with the compressed file's
                            // absolute path as the value.
                            if (call != null) call.onCallback(source, compressFile.getAbsolutePath());
                        }

                        @Override
                        public void onError(String source, Throwable e) {
                            // A null value gives no compress path, so pathOf's empty check falls
                            // through to the sandbox copy.
                            if (call != null) call.onCallback(source, null);
                        }
                    }).launch();
        }
    }
}
