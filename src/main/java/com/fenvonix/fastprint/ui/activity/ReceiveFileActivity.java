/*
 * Takes a file shared into the app, copies it into local storage and uploads it to the user's
 * current folder. initData checks login and storage permission, and handleIntent picks the source
 * Uri. Either prepareUploadFile (on an io thread) or copyLocalFile then builds an UploadFile with
 * path, name and MD5. checkFileMd5 asks the server about that MD5. Code 201 leads to fetchOssInfo,
 * which reuses or refreshes the static credentials; uploadToOss then stores the object and
 * uploadToOssServer registers it, while uploadFileToServer is the multipart fallback. Every path
 * ends with MainActivity opened, either at once on success or through scheduleReturnToMain after a
 * failure.
 */
package com.fenvonix.fastprint.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseActivity;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.message.UploadCompleteEvent;
import com.fenvonix.fastprint.bean.response.UploadFile;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import click.ClickDispatcher;

import app.dialog.AgreementDialog;

import com.obs.services.ObsClient;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;

import app.file.FileTypeChecker;

import app.util.FileHelper;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import io.reactivex.disposables.Disposable;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtils;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 接受分享文件
 */
public class ReceiveFileActivity extends BaseActivity {


    /**
     * Set by copyLocalFile from the provider's display name and used there as the upload name;
     * prepareUploadFile uses its own local variable instead.
     */
    public String displayName;
    public ProgressBar progressBar;
    /**
     * Shown once a file is ready to send and hidden on each server reply or error. progressBar and
     * progressText are driven both by the object-storage progress listener and by the multipart
     * callbacks.
     */
    public LinearLayout progressLayout;
    public TextView progressText;
    public Disposable disposable;
    /**
     * Credentials and bucket data from the OSS info request. It is shared across instances and
     * with OssInfoCallback and UploadRetryRunnable. isOssInfoExpired sets it back to null to force
     * a fresh request.
     */
    public static JsonObject ossInfo = null;
    /**
     * Built lazily by uploadToOss from ossInfo's access, secret, security token and endpoint.
     * isOssInfoExpired clears it together with ossInfo, so newly fetched credentials lead to a
     * newly built client.
     */
    public static ObsClient ossClient = null;
    public static final String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public int getLayoutId() {
        return R.layout.activity_file_receive;
    }

    @Override
    public void initViews() {
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.textViewProgress);
        progressLayout = findViewById(R.id.layoutProgress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the shared folder id to -1 makes the next checkFileMd5 or uploadFileToServer
        // send an empty parentId unless UploadFileActivity sets it again.
        UploadFileActivity.currentParentId = -1;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void initData() {
        // Checked before the permission request, so a logged-out user is sent to MainActivity
        // without being asked for storage access.
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ToastUtils.show("您未登录，请先登录！");
            openActivity(MainActivity.class);
            finish();
            return;
        }

        // The subscription is bound to this activity's lifecycle by AutoDispose. Only a granted
        // result reaches handleIntent; a denial finishes the activity without any upload.
        new RxPermissions(this)
                .request(storagePermissions)
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            handleIntent();
                        } else {
                            Toast.makeText(ReceiveFileActivity.this, "储存权限被禁止需要跳转设置中心开启权限", Toast.LENGTH_SHORT).show();
                            ReceiveFileActivity.this.finish();
                        }

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }
                });

    }

    public final void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            // Shared text that contains an http or https link is refused and MainActivity opens.
            // An exception while reading the extra only shows its message, and the Uri handling
            // below still runs.
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (text != null && (text.contains("http://") || text.contains("https://"))) {
                ToastUtils.show("请以文件方式上传文件！");
                openActivity(MainActivity.class);
                finish();
                return;
            }
        } catch (Exception ex) {
            ToastUtils.show(ex.getMessage());
        }
        Uri uri = null;
        // ACTION_SEND carries the content in EXTRA_STREAM. Any other action uses the data Uri,
        // except that an extra "code" equal to 3001 sends that Uri to copyLocalFile and skips the
        // spreadsheet dialog and the Rx pipeline.
        if (TextUtils.equals(action, Intent.ACTION_SEND)) {
            uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        } else {
            if (getIntent().getExtras() != null && getIntent().getExtras().get("code") != null && getIntent().getExtras().getInt("code") == 3001) {

                //根据路径进行本地文件上传逻辑
                copyLocalFile(getIntent().getData());

                return;
            } else {
                uri = getIntent().getData();
            }

        }

        if (uri == null) {
            ToastUtils.show("请以文件方式上传文件！");
            openActivity(MainActivity.class);
            finish();
        } else {
            // Spreadsheets go through the table warning dialog first; its right button continues
            // with processSharedUri.
            if (FileTypeChecker.isExcelFile(uri.toString())) {
                showTableFormatDialog(uri);
            } else {
                processSharedUri(uri);
            }
        }
    }

    public final void processSharedUri(Uri uri) {
        try {
            // prepareUploadFile runs on the io scheduler, so copying and hashing stay off the main
            // thread. Results are observed on the main thread, where the progress layout can be
            // shown.
            Observable.<UploadFile>create(emitter -> prepareUploadFile(uri, emitter))

                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(ReceiveFileActivity.this)))
                    .subscribe(new Observer<UploadFile>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(UploadFile uploadFile) {
                            progressLayout.setVisibility(View.VISIBLE);
                            checkFileMd5(uploadFile);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Errors emitted by prepareUploadFile, such as an underivable or
                            // escaping file name, are shown as toasts before the delayed return to
                            // MainActivity.
                            ToastUtils.show(throwable.getMessage());
                            scheduleReturnToMain();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            scheduleReturnToMain();
        }
    }

    public final void showTableFormatDialog(final Uri uri) {
        try {
            AgreementDialog dialog = new AgreementDialog(this);
            dialog.setLeftText("前往查看").setRightText("知道了").setTitle("表格版式容易出错，打印前请先预览，"
                    + "您可以在教程界面查看表格打印技巧").setListener(new AgreementDialog.ButtonListener() {
                @Override
                public void onLeftClick() {
                    // The left button opens the tutorial page and finishes this activity without
                    // uploading the shared file.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "快点教程");
                    bundle.putString("url", API.COMPUTER_EXCEL_URL);
                    openActivityWithBundle(CommonWebViewActivity.class, bundle);
                    dialog.dismiss();
                    ReceiveFileActivity.this.finish();
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onRightClick() {
                    processSharedUri(uri);
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the 3001 path on the calling thread. It reads the display name, copies the stream
     * into a temp file, rejects video and audio by MIME type, compresses images with Luban and
     * sends everything else straight to checkFileMd5. Failures outside the inner IOException catch
     * show a toast and open MainActivity.
     */
    public final void copyLocalFile(Uri uri) {
        if (uri != null) {
            ContentResolver contentResolver = getActivity().getContentResolver();
            try {
                // 获取 Uri 对应的文件名
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // When the provider has no DISPLAY_NAME column, displayName keeps whatever an
                    // earlier call left in it, or null.
                    if (displayNameIndex != -1) {
                        displayName = cursor.getString(displayNameIndex);
                    }
                    cursor.close();
                }

                // 将 Uri 对应的文件复制到另一个路径
                InputStream inputStream = contentResolver.openInputStream(uri);
                File outputFile = null;

                try {

                    String fileExtension = getFileExtension(displayName);

                    // The extension from getFileExtension has no leading dot and is used as the
                    // suffix as-is. For "a.pdf", the temp name is "a.pdf", then random digits,
                    // then "pdf". File.createTempFile rejects a prefix shorter than three
                    // characters with IllegalArgumentException, which the outer catch handles, not
                    // the IOException catch.
                    outputFile = File.createTempFile(displayName, fileExtension); // 创建一个临时文件

                    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) inputStream.close();
                }

                if (outputFile != null) {
                    // The MIME type comes from the original Uri, not the temp file. A provider
                    // that reports no type sends the file down the plain upload branch.
                    String mime = getContentResolver().getType(uri);
                    if (mime != null && mime.contains("video/")) {
                        ToastUtils.show("不支持上传视频！");
                        openActivity(MainActivity.class);
                    } else if (mime != null && mime.contains("audio/")) {
                        ToastUtils.show("不支持上传音频！");
                        openActivity(MainActivity.class);
                    } else if (mime != null && mime.contains("image/")) {
                        try {
                            Luban.with(this)
                                    .load(outputFile)
                                    .ignoreBy(500)
                                    .filter(path -> isCompressibleImageFile(path))
                                    .setCompressListener(new OnCompressListener() {

                                        @Override
                                        public void onStart() {
                                        }

                                        @Override
                                        public void onSuccess(int index, File compressedFile) {
                                            UploadFile uploadFile = new UploadFile();
                                            uploadFile.setPath(compressedFile.getAbsolutePath());
                                            uploadFile.setFileName(displayName);
                                            uploadFile.setMd5(FileHelper.md5Hex(compressedFile));
                                            progressLayout.setVisibility(View.VISIBLE);
                                            checkFileMd5(uploadFile);
                                        }

                                        @Override
                                        public void onError(int index, Throwable e) {
                                            ToastUtils.show("图片压缩失败！");
                                        }
                                    }).launch();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            scheduleReturnToMain();
                        }
                    } else {

                        UploadFile uploadFile = new UploadFile();
                        uploadFile.setPath(outputFile.getAbsolutePath());
                        uploadFile.setFileName(displayName);
                        uploadFile.setMd5(FileHelper.md5Hex(outputFile));
                        progressLayout.setVisibility(View.VISIBLE);
                        checkFileMd5(uploadFile);

                    }
                }
            } catch (Exception ex) {
                ToastUtils.show("本地文件上传出错！");
                openActivity(MainActivity.class);
                ex.printStackTrace();
            }
        } else {
            // A null data Uri only opens MainActivity; this activity itself is not finished here.
            ToastUtils.show("文件不存在！");
            openActivity(MainActivity.class);
        }
    }

    /**
     * Returns the text after the last dot, without the dot. "a.b.pdf" gives "pdf" and "notes."
     * gives an empty string; a null name, or one with no dot, gives null.
     */
    public final String getFileExtension(String filename) {
        String extension = null;
        if (filename != null) {
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = filename.substring(dotIndex + 1);
            }
        }
        return extension;
    }

    /**
     * Runs on the io scheduler. It derives a file name, copies the Uri's content into the share
     * folder under getFilesDir, then emits an UploadFile with path, name and MD5, compressing
     * images first. An IOException becomes an emitted error plus a delayed return to MainActivity.
     */
    private void prepareUploadFile(Uri uri, final ObservableEmitter<UploadFile> emitter) throws Exception {
        try {
            String fileName;
            String uriToString = uri.toString();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            int displayNameIndex = cursor != null && cursor.moveToFirst() ? cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) : -1;
            String displayName = displayNameIndex != -1 ? cursor.getString(displayNameIndex) : null;
            if (cursor != null) {
                cursor.close();
            }
            if (displayName != null) {
                fileName = displayName;
            } else if (uriToString.lastIndexOf(".") > uriToString.lastIndexOf("/")) {
                fileName = new File(FileHelper.decodeUrl(uriToString.substring(uriToString.lastIndexOf("/") + 1))).getName();
            } else {
                String path = FileHelper.getPathFromUri(uri, getContentResolver());
                // When no path can be found, an error is emitted and the subscriber shows it as a
                // toast.
                if (TextUtils.isEmpty(path)) {
                    emitter.onError(new Exception("不支持的文件格式"));
                    emitter.onComplete();
                    return;
                }
                fileName = FileHelper.decodeUrl(path.substring(path.lastIndexOf("/") + 1));
            }
            if (TextUtils.isEmpty(fileName)) {
                return;
            }
            File fileDir = new File(getFilesDir(), Constant.SHARE_FOLDER);
            if (!fileDir.exists()) {
                if (!fileDir.mkdirs()) {
                    return;
                }
            }
            // The name comes from the sending app and may contain separators or "..". The
            // canonical check below rejects any target outside the share folder before anything is
            // written.
            File outputFile = new File(fileDir.getPath() + File.separator + fileName);
            if (!isInsideDirectory(fileDir, outputFile)) {
                emitter.onError(new Exception("不支持的文件格式"));
                emitter.onComplete();
                return;
            }
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                OutputStream outputStream = new FileOutputStream(outputFile);
                byte buffer[] = new byte[512];
                int read = 0;
                while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
            }
            String mime = getContentResolver().getType(uri);
            if (mime != null && mime.contains("image/")) {
                // Effectively-final copy of fileName, so the compression listener can capture it.
                String finalFileName = fileName;
                try {
                    Luban.with(this)
                            .load(outputFile)
                            .ignoreBy(500)
                            .filter(path -> isCompressibleImageFile(path))
                            .setCompressListener(new OnCompressListener() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(int index, File file) {
                                    UploadFile uploadFile = new UploadFile();
                                    uploadFile.setPath(file.getAbsolutePath());
                                    uploadFile.setFileName(finalFileName);
                                    uploadFile.setMd5(FileHelper.md5Hex(file));
                                    emitter.onNext(uploadFile);
                                }

                                @Override
                                public void onError(int index, Throwable e) {
                                    ToastUtils.show("图片压缩失败！");
                                }
                            }).launch();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    scheduleReturnToMain();
                }
            } else {
                UploadFile uploadFile = new UploadFile();
                uploadFile.setPath(outputFile.getAbsolutePath());
                uploadFile.setFileName(fileName);
                uploadFile.setMd5(FileHelper.md5Hex(outputFile));
                emitter.onNext(uploadFile);
            }
        } catch (IOException e) {
            emitter.onError(new Exception("解析出错" + e.getMessage()));
            scheduleReturnToMain();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The appended
     * separator stops a sibling folder whose name only starts with the same text from matching.
     * The folder itself never matches, because its own path lacks the trailing separator.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Empty paths and GIF paths in any letter case, such as "A.GIF", are kept out of Luban
     * compression.
     */
    public static boolean isCompressibleImageFile(String path) {
        return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
    }

    /**
     * Asks the server whether a file with this MD5 is already known before any bytes are sent.
     * Code 0 finishes at once, posting UploadCompleteEvent and opening MainActivity with index 1.
     * Code 201 continues to fetchOssInfo. Any other code shows the server message and returns to
     * MainActivity.
     */
    public final void checkFileMd5(final UploadFile file) {

        if (TextUtils.isEmpty(file.getMd5())) {
            ToastUtils.show("文件校验失败！");
            scheduleReturnToMain();
            return;
        }

        int folderIdInt = UploadFileActivity.currentParentId;
        // Only positive folder ids are sent. -1, the value set in onDestroy and in this request's
        // onError, becomes an empty parentId.
        String folderId = folderIdInt > 0 ? String.valueOf(folderIdInt) : "";

        OkHttpUtils
                .post()
                .url(API.UPLOAD_MD5_FILE)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("md5", file.getMd5())
                .addParams("fileName", file.getFileName())
                .addParams("parentId", folderId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // An empty body is treated like a failed request instead of being passed to
                    // the parser.
                    if (TextUtils.isEmpty(response)) {
                        progressLayout.setVisibility(View.GONE);
                        ToastUtils.show("上传文件发送异常！");
                        scheduleReturnToMain();
                    } else {
                        JsonObject jsonObject = GsonHelper.parse(response, JsonObject.class);
                        int code = jsonObject.get("code").getAsInt();
                        String msg = jsonObject.get("msg").getAsString();
                        if (code == 201) {
                            fetchOssInfo(file);
                        } else if (code == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", 1);
                            EventBus.getDefault().post(new UploadCompleteEvent());
                            openActivityWithBundle(MainActivity.class, bundle);
                            finish();
                            overridePendingTransition(0, 0);
                        } else {
                            progressLayout.setVisibility(View.GONE);
                            ToastUtils.show(msg);
                            scheduleReturnToMain();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    progressLayout.setVisibility(View.GONE);
                    ToastUtils.show("上传文件发送异常！");
                    scheduleReturnToMain();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressLayout.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.uploadFail));
                // Only a network error clears the folder id here; a server error code leaves it
                // unchanged.
                UploadFileActivity.currentParentId = -1;
                scheduleReturnToMain();
            }
        });
    }

    public final void fetchOssInfo(final UploadFile file) {
        // Cached credentials with at least 60 minutes left are reused on a new thread. Otherwise a
        // fresh set is requested with type "2" and an empty version, and OssInfoCallback continues
        // the upload.
        if (isOssInfoExpired()) {
            OkHttpUtils.get().url(API.UPLOAD_OSS_Info)
                    .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                    .addParams("type", "2")
                    .addParams("version", "")
                    .addParams("uuid", UserInfoManager.getInstance().getUuid() + "")
                    .addParams("phone", UserInfoManager.getInstance().getMobile()).build().execute(new OssInfoCallback(this, file));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadToOss(file, ossInfo);
                }
            }).start();
        }
    }

    /**
     * Returns true, and clears both ossInfo and ossClient, when the info is missing, lacks
     * expires_at, cannot be parsed or expires in under 60 minutes. The next upload then requests
     * new credentials and builds a new client.
     */
    public final boolean isOssInfoExpired() {
        if (ossInfo == null) {
            ossClient = null;
            return true;
        }

        if (!ossInfo.has("expires_at")) {
            ossInfo = null;//设置缓存数据为 空
            ossClient = null;
            return true;
        }


        try {
            // Keeps the first 19 characters and turns an ISO "T" separator into a space, giving
            // the "yyyy-MM-dd HH:mm:ss" shape. Any fraction, offset or zone suffix is dropped, and
            // the time is read in the device's default zone.
            String expiredAt = ossInfo.get("expires_at").getAsString()
                    .substring(0, 19)//YYYY-MM-dd HH:mm:ss
                    .replace("T", " ");
            SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            originFormat.setTimeZone(TimeZone.getDefault());
            //到期时间和当前时间间隔不足60分钟
            long minutesLeft = (originFormat.parse(expiredAt).getTime() - new Date().getTime()) / (1000 * 60);
            if (minutesLeft < 60) {
                ossInfo = null;
                ossClient = null;
                return true;
            }
        } catch (Exception e) {
            Log.e("OSS has Error", "checkOssInfoIsInvaild: " + e.getMessage());
            ossInfo = null;
            ossClient = null;
            return true;
        }
        return false;
    }

    /**
     * Called from a background thread. It builds the client if needed and puts the file under a
     * new key in the bucket named by objectName. On status 200 it posts uploadToOssServer to the
     * main thread. Any exception falls back to uploadFileToServer. The returned Runnable is always
     * null.
     */
    public final Runnable uploadToOss(final UploadFile file, final JsonObject data) {
        try {
            if (ossClient == null) {
                String access = data.get("access").getAsString();
                String secret = data.get("secret").getAsString();
                String securityToken = data.get("securitytoken").getAsString();
                String endPoint = data.get("endPoint").getAsString();
                ossClient = new ObsClient(access, secret, securityToken, endPoint);
            }
            // The key is "fastprint-tmp/", the local date as yyyy-MM-dd, a slash, then a random
            // UUID joined directly to the file name. So "a.pdf" ends as "<uuid>a.pdf", and
            // identical names still get distinct keys.
            final String ossFileName = "fastprint-tmp/" + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date()) + "/" + UUID.randomUUID().toString() + file.getFileName();
            PutObjectRequest putRequest = new PutObjectRequest();
            putRequest.setBucketName(data.get("objectName").getAsString());
            putRequest.setObjectKey(ossFileName);
            putRequest.setFile(new File(file.getPath()));
            final ProgressListener progressListener = new ProgressListener() {

                @Override
                public void progressChanged(final ProgressStatus event) {
                    // 上传进度
                    Log.i("PutObject", "AverageSpeed:" + event.getAverageSpeed());
                    Log.i("PutObject", "TransferPercentage:" + event.getTransferPercentage());
                    // Progress events come from the SDK's upload thread, so the view updates are
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int progress = event.getTransferPercentage();
                            progressBar.setProgress(progress);
                            progressText.setText(String.format("文档正在上传%d%%", progress));
                        }
                    });
                }
            };
            putRequest.setProgressListener(progressListener);
            // A progress event is requested every 512 * 1024 = 524288 bytes transferred.
            putRequest.setProgressInterval(512 * 1024);
            if (ossClient.putObject(putRequest).getStatusCode() == 200) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        uploadToOssServer(file, data, ossFileName);
                    }
                });
            }
        } catch (Exception e) {
            ToastUtils.show("上传到OSS出错！" + e.getMessage());
            uploadFileToServer(file);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Multipart fallback used when the credential reply or the object upload fails. The endpoint
     * is chosen by name: image files (per FileTypeChecker) first, then names containing ".pdf",
     * then the generic endpoint. The ".pdf" check is case-sensitive, so "A.PDF" goes to
     * UPLOAD_FILE.
     */
    public final void uploadFileToServer(final UploadFile file) {
        String fileName = file.getFileName();
        boolean isImage = FileTypeChecker.isImageFile(fileName);
        File mFile = new File(file.getPath());
        int folderIdInt = UploadFileActivity.currentParentId;
        String folderId = folderIdInt > 0 ? String.valueOf(folderIdInt) : "";
        String api = isImage ? API.UPLOAD_IMAGE_FILE : (file.getFileName().contains(".pdf")) ? API.UPLOAD_PDF_FILE : API.UPLOAD_FILE;
        OkHttpUtils
                .post()
                .url(api)
                .addFile("file", file.getFileName(), mFile)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("fileName", file.getFileName())
                .addParams("parentId", folderId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    // Hidden before parsing, so the layout disappears even when the reply cannot
                    // be parsed.
                    progressLayout.setVisibility(View.GONE);
                    JsonObject jsonObject = GsonHelper.parse(response, JsonObject.class);
                    int code = jsonObject.get("code").getAsInt();
                    String msg = jsonObject.get("msg").getAsString();
                    if (code == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", 1);
                        EventBus.getDefault().post(new UploadCompleteEvent());
                        openActivityWithBundle(MainActivity.class, bundle);
                        finish();
                    } else {
                        ToastUtils.show(msg);
                        scheduleReturnToMain();
                    }
                    // Runs on both branches; after a failure the activity stays open until
                    // scheduleReturnToMain fires.
                    overridePendingTransition(0, 0);
                } catch (Exception ex) {
                    ToastUtils.show("文件上传出错！");
                    openActivity(MainActivity.class);
                    ex.printStackTrace();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                // Scaled by 99 instead of 100, so the bar tops out at 99 until the server replies;
                // a progress of 0.5 shows 49.
                int newProgress = (int) (progress * 99);
                progressBar.setProgress(newProgress);
                progressText.setText(String.format("文档正在上传%d%%", newProgress));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressLayout.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.uploadFail));
                scheduleReturnToMain();
            }
        });
    }

    /**
     * Registers the stored object with the server, sending the info's source, the object key as
     * filePath and the original name. Unlike uploadFileToServer, the PDF check lowercases the name
     * first, so "A.PDF" uses UPLOAD_OSS_FILE_PDF.
     */
    public final void uploadToOssServer(final UploadFile file, JsonObject data, String ossFileName) {
        String api = (file.getFileName().toLowerCase().contains(".pdf")) ? API.UPLOAD_OSS_FILE_PDF : API.UPLOAD_OSS_FILE;
        OkHttpUtils
                .post()
                .url(api)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .addParams("source", data.get("source").getAsString())
                .addParams("filePath", ossFileName)
                .addParams("fileName", file.getFileName()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                try {
                    progressLayout.setVisibility(View.GONE);
                    JsonObject jsonObject = GsonHelper.parse(response, JsonObject.class);
                    int code = jsonObject.get("code").getAsInt();
                    String msg = jsonObject.get("msg").getAsString();
                    if (code == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", 1);
                        EventBus.getDefault().post(new UploadCompleteEvent());
                        openActivityWithBundle(MainActivity.class, bundle);
                        finish();
                    } else {
                        ToastUtils.show(msg);
                        scheduleReturnToMain();
                    }
                    overridePendingTransition(0, 0);
                } catch (Exception ex) {
                    ToastUtils.show("文件上传出错！");
                    openActivity(MainActivity.class);
                    ex.printStackTrace();
                }
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                int newProgress = (int) (progress * 99);
                progressBar.setProgress(newProgress);
                progressText.setText(String.format("文档正在上传%d%%", newProgress));
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                progressLayout.setVisibility(View.GONE);
                ToastUtils.show(getString(R.string.uploadFail));
                scheduleReturnToMain();
            }
        });
    }

    /**
     * Posts navigateToMain to the main looper 1000 ms later; this method does not finish the
     * activity itself.
     */
    public final void scheduleReturnToMain() {
        try {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ReceiveFileActivity.this.navigateToMain();
            }, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void navigateToMain() {
        // Starts nothing when the activity has begun finishing or was destroyed during the delay,
        // for example after a success path already called finish.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Click handling is delegated to ClickDispatcher, with this activity as the target.
        ClickDispatcher.dispatch(this, v);
    }
}
