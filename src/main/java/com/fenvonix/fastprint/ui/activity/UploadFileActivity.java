/*
 * Shows the upload sources (chat, office and cloud apps, email, gallery, camera, ID-card scanning
 * and tutorial entries) and sends each tap to a tutorial video, a web page, an external app or an
 * image-to-PDF pipeline. initData loads the WEB_LIST entries, and onClick picks them by fixed
 * position; until they arrive, every tap only shows a warning toast. Gallery picks are copied to
 * the sandbox and compressed, then createPdfFromImages runs generatePdf off the main thread,
 * turning each image into one centred A4 page, and openPdfPreview shows the file. A single camera
 * shot goes to ReceiveFileActivity instead. The static currentParentId carries parentId to later
 * screens and is reset to -1 on back and on destroy.
 */
package com.fenvonix.fastprint.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.message.RefreshPrintListEvent;
import com.fenvonix.fastprint.bean.message.UploadCompleteEvent;
import com.fenvonix.fastprint.bean.response.WebListBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.file.ImageEngineProvider;
import app.file.MapHelper;
import app.file.MediaPicker;
import app.util.SpUtils;

import com.uber.autodispose.AutoDispose;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import toast.ToastUtils;

import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.Luban;

import app.permission.PermissionUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

import androidx.core.app.ActivityCompat;

import okhttp3.Call;

import listener.ToolbarClickListener;

/**
 * Implements MediaPicker.SingleSelectCallback only through an empty onSingleSelected. Picker
 * results arrive through the PictureSelector listeners built in openGallery and launchCamera.
 */
public class UploadFileActivity extends BaseActivity implements MediaPicker.SingleSelectCallback {

    /**
     * The folder id passed in the "parentid" extra. It stays -1 unless the extra is positive.
     */
    public int parentId = -1;

    /**
     * Static, so it outlives this instance and can be read by other screens. It is copied from
     * parentId only on the taps that lead to an upload, and set back to -1 when the back icon is
     * used or the activity is destroyed.
     */
    public static int currentParentId = -1;

    /**
     * Null until the WEB_LIST response is parsed. onClick indexes its data list by fixed positions
     * 0 to 12, so the server list must keep that order.
     */
    public WebListBean webList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload_file;
    }

    @Override
    public void initData() {
        // getInt returns 0 when "parentid" is absent. The > 0 test therefore leaves parentId at -1
        // for missing, zero or negative ids.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("parentid") > 0) {
                parentId = getIntent().getExtras().getInt("parentid");
            }
            String type = getIntent().getExtras().getString("type");
            // Used as a bounce-through launch: it posts a refresh event and closes at once with no
            // transition animation. onNewIntent handles the same type but posts
            // UploadCompleteEvent instead.
            if (type != null && type.equals("upload_complete_type")) {
                EventBus.getDefault().post(new RefreshPrintListEvent());
                finish();
                overridePendingTransition(0, 0);
            }
        }
        // Fetched with the bearer token. The callback sets webList asynchronously, so taps made
        // before the response arrives (or after a failure) hit the null check in onClick.
        OkHttpUtils.get().url(API.WEB_LIST)
                .addHeader("Authorization",
                        TokenManager.getInstance().getBearerToKen())
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("test", "排版教程：" + response);
                        // Parsing replaces webList in one step. A later successful response would
                        // replace the list that onClick indexes.
                        webList = GsonHelper.parse(response, WebListBean.class);
                    }
                });
    }

    @Override
    public void initViews() {
        LinearLayout ll_camera = findViewById(R.id.ll_camera);
        ImageView img_course1 = findViewById(R.id.img_course1);
        ImageView img_course2 = findViewById(R.id.img_course2);
        ImageView img_course3 = findViewById(R.id.img_course3);
        LinearLayout ll_upload_photo = findViewById(R.id.ll_upload_photo);
        LinearLayout ll_take_photo = findViewById(R.id.ll_take_photo);
        LinearLayout ll_qq = findViewById(R.id.ll_qq);
        LinearLayout ll_wx = findViewById(R.id.ll_wx);
        LinearLayout ll_wps = findViewById(R.id.ll_wps);
        LinearLayout ll_bdwp = findViewById(R.id.ll_bdwp);
        LinearLayout ll_dd = findViewById(R.id.ll_dd);
        LinearLayout ll_office = findViewById(R.id.ll_office);
        LinearLayout ll_email = findViewById(R.id.ll_email);
        LinearLayout ll_course1 = findViewById(R.id.ll_course1);
        LinearLayout ll_course2 = findViewById(R.id.ll_course2);
        LinearLayout ll_cert_scan = findViewById(R.id.ll_cert_scan);

        // All buttons share this activity as the listener, and onClick tells them apart by view
        // id.
        ll_cert_scan.setOnClickListener(this);
        ll_course2.setOnClickListener(this);

        ll_camera.setOnClickListener(this);
        img_course1.setOnClickListener(this);
        img_course2.setOnClickListener(this);
        img_course3.setOnClickListener(this);
        ll_upload_photo.setOnClickListener(this);
        ll_take_photo.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_wx.setOnClickListener(this);
        ll_wps.setOnClickListener(this);
        ll_bdwp.setOnClickListener(this);
        ll_dd.setOnClickListener(this);
        ll_office.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        ll_course1.setOnClickListener(this);

        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.resetLeftIcon().setTitle("打印上传").setDefaultBarColor().setListener(new ToolbarClickListener() {
            @Override
            public void onBackClick() {
                currentParentId = -1;
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only set for the app tutorials. It is forwarded to VideoPlayerActivity as "name".
        String appName = null;

        // This check comes before every branch. Gallery, camera and certificate scanning therefore
        // also need the list to be loaded, not only the tutorial entries.
        if (webList == null) {
            ToastUtils.show(getString(R.string.text_not_supported_warning));
            return;
        }
        WebListBean.DataBean dataBean = null;
        Bundle bundle = new Bundle();
        int id = v.getId();
        if (id == R.id.ll_camera) {
            dataBean = webList.getData().get(0);
        } else if (id == R.id.ll_qq) {
            // Once the saved "show_course_videoN" flag is true, the tutorial is skipped and the
            // named package is launched directly. Each app button follows this pattern with its
            // own flag number and its own list position.
            if (SpUtils.getDefault().getBoolean("show_course_video1")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.tencent.mobileqq");
                return;
            }
            dataBean = webList.getData().get(1);
            appName = "QQ";
            // Copied only when the tap goes on to the tutorial flow. The direct-launch branch
            // above returns before this line, leaving currentParentId unchanged.
            currentParentId = parentId;
            Log.i("test", "tempParentId:" + parentId + "\t parentId:" + currentParentId);
        } else if (id == R.id.ll_wx) {
            if (SpUtils.getDefault().getBoolean("show_course_video2")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.tencent.mm");
                return;
            }
            dataBean = webList.getData().get(2);
            appName = "微信";
            currentParentId = parentId;
        } else if (id == R.id.ll_wps) {
            if (SpUtils.getDefault().getBoolean("show_course_video3")) {
                MapHelper.launchApp(UploadFileActivity.this,"cn.wps.moffice_eng");
                return;
            }
            appName = "WPS";
            dataBean = webList.getData().get(3);
            currentParentId = parentId;
        } else if (id == R.id.ll_bdwp) {
            if (SpUtils.getDefault().getBoolean("show_course_video4")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.baidu.netdisk");
                return;
            }
            appName = "百度网盘";
            dataBean = webList.getData().get(4);
            currentParentId = parentId;
        } else if (id == R.id.ll_dd) {
            if (SpUtils.getDefault().getBoolean("show_course_video5")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.alibaba.android.rimet");
                return;
            }
            appName = "钉钉";
            dataBean = webList.getData().get(5);
            currentParentId = parentId;
        } else if (id == R.id.ll_office) {
            if (SpUtils.getDefault().getBoolean("show_course_video6")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.microsoft.office.officehubrow");
                return;
            }
            appName = "Microsoft Office";
            dataBean = webList.getData().get(6);
            currentParentId = parentId;
        } else if (id == R.id.ll_email) {
            if (SpUtils.getDefault().getBoolean("show_course_video7")) {
                MapHelper.launchApp(UploadFileActivity.this,"com.tencent.androidqqmail");
                return;
            }
            appName = "QQ邮箱";
            dataBean = webList.getData().get(7);
            currentParentId = parentId;
        } else if (id == R.id.ll_course1) {
            // Positions 8 to 12 are tutorial entries with no app name and no parent-id change.
            dataBean = webList.getData().get(8);
        } else if (id == R.id.ll_course2) {
            dataBean = webList.getData().get(9);
        } else if (id == R.id.img_course1) {
            dataBean = webList.getData().get(10);
        } else if (id == R.id.img_course2) {
            dataBean = webList.getData().get(11);
        } else if (id == R.id.img_course3) {
            dataBean = webList.getData().get(12);
        } else if (id == R.id.ll_upload_photo) {
            // Gallery and camera set the shared parent id and start their own flows. They leave
            // dataBean null, so the code after the chain returns at the null check.
            currentParentId = parentId;
            openGallery();
        } else if (id == R.id.ll_take_photo) {
            currentParentId = parentId;
            launchCamera();
        } else if (id == R.id.ll_cert_scan) {
            // Certificate scanning needs a login. It exits after its own branch and never reaches
            // the dataBean handling below.
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ToastUtils.show("未登录，请先登录！");
                return;
            }
            // Scans all entries for type 301 and opens only the first match, then stops. The token
            // is rechecked per entry; while it is empty, no page opens and the toast is shown
            // instead.
            for (WebListBean.DataBean entry : webList.getData()) {
                if (!TextUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
                    if (entry.getType() == 301) {
                        // The entry's URL gets token and phone query parameters appended, for
                        // example "<url>?token=<access token>&phone=<mobile>". The URL is assumed
                        // to carry no query of its own.
                        String url = entry.getUrl() +
                                "?token=" +
                                TokenManager.getInstance().getAccessToken() +
                                "&phone=" + UserInfoManager.getInstance().getMobile();
                        bundle.putString("url", url);
                        Log.d("test", "身份证扫描：" + entry.getUrl());
                        bundle.putString("title", entry.getTitle());
                        openActivityWithBundle(CommonWebViewActivity.class,bundle);
                        break;
                    }
                } else {
                    ToastUtils.show("token为空---");
                }
            }
            return;
        }

        // Reached with null for gallery and camera, and for any view id not listed above.
        if (dataBean == null) return;

        // Entries whose server id is 11 to 14 are web pages and open in CommonWebViewActivity with
        // title and url. All others are videos: type, title, image and video URL go to
        // VideoPlayerActivity.
        if (dataBean.getId() == 11 || dataBean.getId() == 12 ||
                dataBean.getId() == 13 || dataBean.getId() == 14) {
            bundle.putString("title", dataBean.getTitle());
            bundle.putString("url", dataBean.getUrl());
            openActivityWithBundle(CommonWebViewActivity.class,bundle);
        } else {
            bundle.putInt("type", dataBean.getType());
            bundle.putString("title", dataBean.getTitle());
            bundle.putString("picture", dataBean.getImgUrl());
            bundle.putString("video", dataBean.getUrl());
            if (!TextUtils.isEmpty(appName)) {
                bundle.putString("name", appName);
            }
            openActivityWithBundle(VideoPlayerActivity.class,bundle);
        }
    }

    /**
     * Lets the user pick 1 to 20 still images and turns them into one PDF through
     * createPdfFromImages. It returns silently if the Constant.AVATAR folder under internal files
     * cannot be created.
     */
    public final void openGallery() {
        File file = new File(getFilesDir(), Constant.AVATAR);
        if (!file.exists() && !file.mkdirs()) return;

        // When read permission is not yet granted, this tap only requests it with request code 1
        // and opens no picker. The user has to tap again after granting.
        if (PermissionUtil.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .setImageEngine(ImageEngineProvider.getInstance())
                    .setMaxSelectNum(20)
                    .setMinSelectNum(1)
                    .isDisplayCamera(false)
                    .isGif(false)
                    .isMaxSelectEnabledMask(true)
                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                    .setSandboxFileEngine(new UriToFileTransformEngine() {
                        @Override
                        public void onUriToFileAsyncTransform(Context context, String srcPath,
                                                              String mineType,
                                                              OnKeyValueResultCallbackListener call) {
                            if (call != null) {
                                call.onCallback(srcPath,
                                        SandboxTransformUtils.copyPathToSandbox(context, srcPath,
                                                mineType));
                            }
                        }
                    })
                    .setCompressEngine(new CompressFileEngine() {
                        @Override
                        public void onStartCompress(Context context,
                                                    ArrayList<Uri> source,
                                                    OnKeyValueResultCallbackListener call) {
                            // 鲁班压缩
                            Luban.with(context)
                                    .load(source)
                                    .ignoreBy(500)
                                    .setCompressListener(new OnNewCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(String source, File compressFile) {
                                            if (call != null) {
                                                call.onCallback(source,
                                                        compressFile.getAbsolutePath());
                                            }
                                        }

                                        @Override
                                        public void onError(String source, Throwable e) {
                                            if (call != null) {
                                                // Reporting null for a failed compression lets the
                                                // picker keep the uncompressed file as the available
                                                // path.
                                                call.onCallback(source, null);
                                            }
                                        }
                                    }).launch();
                        }
                    })
                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            // An empty selection ends here, so no loading dialog is shown and no
                            // PDF is made.
                            if (result.isEmpty()) {
                                return;
                            }

                            ArrayList<String> listPath = new ArrayList<>(result.size());
                            for (LocalMedia localMedia : result) {
                                // The paths (compressed, or the original where compression failed)
                                // keep the selection order, which becomes the page order of the PDF.
                                File file = new File(localMedia.getAvailablePath());
                                listPath.add(file.getAbsolutePath());
                            }
                            createPdfFromImages(listPath);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

/*
 * 拍照，压缩后交给 ReceiveFileActivity 处理
 * */
    public final void launchCamera() {
        // Same folder and permission steps as openGallery. Here the picker opens the camera, and
        // the single photo is handed on as a file rather than made into a PDF.
        File file = new File(getFilesDir(), Constant.AVATAR);
        if (!file.exists() && !file.mkdirs()) return;

        // Checks the read-storage permission, the same one as the gallery path. Without it this
        // tap only requests it.
        if (PermissionUtil.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        } else {
            PictureSelector.create(this)
                    .openCamera(SelectMimeType.ofImage()) // 只需要拍照功能
                    .setSandboxFileEngine(new UriToFileTransformEngine() {
                        @Override
                        public void onUriToFileAsyncTransform(Context context, String srcPath,
                                                              String mineType,
                                                              OnKeyValueResultCallbackListener call) {
                            if (call != null) {
                                call.onCallback(srcPath,
                                        SandboxTransformUtils.copyPathToSandbox(context, srcPath,
                                                mineType));
                            }
                        }
                    })
                    .setSandboxFileEngine(new UriToFileTransformEngine() {
                        @Override
                        public void onUriToFileAsyncTransform(Context context, String srcPath,
                                                              String mineType,
                                                              OnKeyValueResultCallbackListener call) {
                            if (call != null) {
                                call.onCallback(srcPath,
                                        SandboxTransformUtils.copyPathToSandbox(context, srcPath,
                                                mineType));
                            }
                        }
                    }).setCompressEngine(new CompressFileEngine() {
                        @Override
                        public void onStartCompress(Context context, ArrayList<Uri> source,
                                                    OnKeyValueResultCallbackListener call) {
                            // 鲁班压缩
                            Luban.with(context)
                                    .load(source)
                                    .ignoreBy(500)
                                    .setCompressListener(new OnNewCompressListener() {
                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(String source, File compressFile) {
                                            if (call != null) {
                                                call.onCallback(source,
                                                        compressFile.getAbsolutePath());
                                            }
                                        }

                                        @Override
                                        public void onError(String source, Throwable e) {
                                            if (call != null) {
                                                call.onCallback(source, null);
                                            }
                                        }
                                    }).launch();
                        }
                    }).forResult(new OnResultCallbackListener<LocalMedia>() {
                        @Override
                        public void onResult(ArrayList<LocalMedia> result) {
                            if (result.isEmpty()) {
                                return;
                            }
                            LocalMedia media = result.get(0);
                            File file = new File(media.getAvailablePath());
                            Intent intent = new Intent(UploadFileActivity.this,
                                    ReceiveFileActivity.class);
                            intent.setData(Uri.fromFile(file));
                            startActivity(intent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }

    /**
     * Runs on the IO scheduler. It draws each image, in list order, onto its own A4 page, writes
     * the document under the app's external Downloads folder and emits the file path once. It
     * never calls onComplete, and exceptions from decoding or drawing escape to the subscriber's
     * error handler.
     */
    private void generatePdf(ArrayList<String> listPath, ObservableEmitter<String> upFileEmitter)
            throws Exception {
        File targetFile = null;
        FileOutputStream fos = null;
        PdfDocument document = new PdfDocument();

        // Page size is in PDF points. A4's 8270-mil width gives 8270*72/1000 = 595 by integer
        // division. The height is then derived from the 210:297 ratio as (int)(297*595/210) = 841.
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;

        // mils -> points (1/72 inch)
        int width = mediaSize.getWidthMils()*72/1000;

        // 210 : 297 = width : height
        int height = (int)(297f * width/210f);
        Log.d("pdf", "A4 width=" + width + " height=" + height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < listPath.size(); i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The first decode only reads the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(listPath.get(i), options);
            int bw = options.outWidth;
            int bh = options.outHeight;
            Bitmap bitmap;
            // Landscape images are decoded, then turned 90 degrees so they fill a portrait page.
            // The sample size compares the longer side with the page height. For example, a
            // 4000x3000 photo gives round(4000/841) = 5, which the decoder brings down to a power
            // of two (4), yielding 1000x750. After rotating, that becomes 750x1000.
            if (bw > bh) {
                options.inSampleSize = 1;
                if (bw > height) {
                    options.inSampleSize = Math.round((float) bw / height);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(listPath.get(i), options);
                bitmap = rotateBitmap(bitmap, 90);
            } else {
                options.inSampleSize = 1;
                if (bh > height) {
                    options.inSampleSize = Math.round((float) bh / height);
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(listPath.get(i), options);
            }
            // PDF A4 width:height = 210:297
            // Bitmap ratio > 210:297?
            float scale;
            float left, top;
            // Fits the bitmap inside the page while keeping its ratio. An image wider than 210:297
            // fills the width and is centred vertically; otherwise it fills the height and is
            // centred horizontally. For 750x1000, 0.75 > 0.707, so scale = 595/750 ≈ 0.793 and top
            // = (841 − 793)/2 = 24.
            if (bitmap.getWidth()/(float) bitmap.getHeight() > (210.0/297.0)) {
                scale = width/(float) bitmap.getWidth();
                left = 0;
                top = (height - scale * bitmap.getHeight())/2;
            } else {
                scale = height/(float)bitmap.getHeight();
                left = (width - scale * bitmap.getWidth())/2;
                top = 0;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            // Page numbers follow the list index starting at 0. Each page must be finished before
            // the next startPage call.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, i).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            // The canvas translation sets the offset, and the matrix applies only the scale. The
            // bitmap's top-left therefore lands at (left, top) in page points.
            canvas.translate(left, top);
            Log.d("pdf", "scale=" + scale + " bitmap--->" + bitmap.getWidth() + "/" + bitmap.getHeight());
            canvas.drawBitmap(bitmap, matrix, paint);
            document.finishPage(page);

            // Safe to free here because finishPage has already written this page's content, and it
            // keeps at most one decoded image in memory per loop.
            bitmap.recycle();
        }
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // The millisecond timestamp gives each run a new name in the same folder.
            String pdfName = "pdf_" + System.currentTimeMillis() + ".pdf";
            String pdfPath = dir.getAbsolutePath() + File.separator + pdfName;
            targetFile = new File(pdfPath);
            // If the file neither exists nor can be created, the method returns without emitting.
            // The finally block below still closes the document.
            if (targetFile.exists() || targetFile.createNewFile()) {
                fos = new FileOutputStream(targetFile);
                document.writeTo(fos);
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the document releases its pages whether or not writing succeeded. The stream
            // is closed afterwards, on its own.
            document.close();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // targetFile is only null if the code before its assignment threw. In that case nothing is
        // emitted; otherwise the path is sent to openPdfPreview on the main thread.
        if (targetFile == null) {
            Log.d("test", "生成pdf失败!");
        } else {
            Log.d("test", "生成pdf成功=" + targetFile.getAbsolutePath());
            upFileEmitter.onNext(targetFile.getAbsolutePath());
        }
    }

    /**
     * Returns a new bitmap turned by the given degrees with filtering, or null for a null source.
     * The source is not recycled here.
     */
    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        if (source != null) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() == null) return;
        String type = intent.getExtras().getString("type");
        if (type == null) return;
        // When the activity is brought back with this extra, it posts an upload-complete event and
        // closes without animation. Other types are ignored.
        if (type.equals("upload_complete_type")) {
            EventBus.getDefault().post(new UploadCompleteEvent());
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /* 生成了 pdf 文件，跳转到 ImagePdfActivity 显示. */
    private void openPdfPreview(ArrayList<String> imgList, String pdfPath) throws Exception{
        // Closes the dialog opened in createPdfFromImages before moving on. ImagePdfActivity
        // receives the file path and the image count, which equals the number of pages.
        hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("file_url", pdfPath);
        bundle.putInt("count", imgList.size());
        openActivityWithBundle(ImagePdfActivity.class, bundle);
    }

    /* 开始生成 pdf 文件. */
    public final void createPdfFromImages(ArrayList<String> imgList) {
        // The loading dialog shown here is hidden in openPdfPreview or on an error. generatePdf runs
        // on the IO scheduler and its result arrives on the main thread. AutoDispose ends the
        // subscription with this activity's lifecycle, so the preview does not open for a
        // destroyed activity.
        showLoading("文件生成中，请稍候...");

        // 根据图片路径列表生成 pdf 文件
        Observable.<String>create(upFileEmitter -> generatePdf(imgList, upFileEmitter))
                .subscribeOn(Schedulers.io()) // 耗时的图片处理，在 IO 线程进行
                .observeOn(AndroidSchedulers.mainThread()) // 处理结果回调到 UI 线程
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(pdfPath -> openPdfPreview(imgList, pdfPath), e -> {
                    // Reached for any exception thrown by generatePdf outside its write block,
                    // such as a failure while decoding or drawing. Its only job is to dismiss the
                    // dialog and show the failure toast.
                    hideLoading();
                    ToastUtils.show("文件生成失败！");
                });
    }

    @Override
    public void onSingleSelected(boolean isSelected, String filePath) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the static here keeps the parent id from leaking into later uploads once this
        // screen is gone, whichever way it was closed.
        currentParentId = -1;
    }
}
