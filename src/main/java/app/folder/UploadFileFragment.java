/*
 * Runs the main upload screen: initView wires the upload-type tiles, tutorial tiles, area, banner
 * and device views to onClick, which routes each tap to login, the scanner, the area selector, a
 * web page, a video page or an upload flow. An upload tile stores its kind in selectedType and
 * asks the host activity for permission, and handleSelectedType reads that field to open the image
 * picker, the system document picker or a web page. Images picked through PictureSelector are
 * copied into the sandbox, compressed with Luban, and passed to mergePdf, which draws each one on
 * its own A4 page on an IO thread, writes the PDF and opens a preview. onResume reloads the
 * tutorial list when it is missing, refreshes the area and device views, and drives adState so
 * that ads load only from the second resume on.
 */
package app.folder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.file.ImageEngineProvider;
import app.file.MapHelper;
import app.util.SpUtils;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;
import com.bumptech.glide.Glide;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.basic.BaseFragment;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.response.WebListBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.HistoryPrintActivity;
import com.fenvonix.fastprint.ui.activity.ImagePdfActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.ReceiveFileActivity;
import com.fenvonix.fastprint.ui.activity.ScannerActivity;
import com.fenvonix.fastprint.ui.activity.VideoPlayerActivity;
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

import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.Luban;

import dialog.DialogHelper;

import com.uber.autodispose.AutoDispose;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.Call;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.schedulers.Schedulers;

import toast.ToastUtils;

public class UploadFileFragment extends BaseFragment<MainActivity> {

    public TextView areaTitleView;
    public ImageView areaIconView;
    /**
     * Stays null until a loadWebList response is parsed; onClick and onResume both check it before
     * relying on the tutorial list.
     */
    public WebListBean webListBean;
    public LinearLayout firstRowContainer;
    public LinearLayout adContainer;
    /**
     * Counts resumes for ad loading: 0 before the first onResume, 1 after it, 2 once an ad view
     * has arrived. loadAd runs only on a resume that finds 1, so the first resume loads nothing,
     * the second loads, and a loaded ad stops any further loads.
     */
    public int adState = 0;
    /**
     * Written by onClick before the permission request and read by handleSelectedType to choose
     * the upload flow.
     */
    public int selectedType = 1;// 1-文档 2-身份证人像 3-国徽 4-证件照 5-文档上传
    public TextView connectedDeviceView;
    public TextView unbindTipView;
    public TextView connectedHintView;
    public TextView underlineTextView;

    public static UploadFileFragment newInstance() {
        UploadFileFragment fragment = new UploadFileFragment();
        return fragment;
    }

    /**
     * Static entry point that the picker's anonymous result listener calls to start the merge on
     * this fragment.
     */
    public static void startPdfMerge(UploadFileFragment fragment, ArrayList<String> pics) {
        fragment.mergePdf(pics);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_files;
    }

    @Override
    public void initView() {


        // Clips the type group to a rounded rectangle whose radius is half its height, so both
        // ends are full semicircles; a 96 px tall group gets a 48 px radius.
        findViewById(R.id.ll_upload_type_group).setClipToOutline(true);
        findViewById(R.id.ll_upload_type_group).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getWidth();
                int bottom = view.getHeight();
                int radius = view.getHeight() / 2;  //设置阴影圆角的弧度
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });

        // Same clipping with a radius of one fifth of the height, so a 200 px tall banner gets 40
        // px corners.
        findViewById(R.id.iv_vip_banner).setClipToOutline(true);
        findViewById(R.id.iv_vip_banner).setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int left = 0;
                int top = 0;
                int right = view.getWidth();
                int bottom = view.getHeight();
                int radius = view.getHeight() / 5;  //设置阴影圆角的弧度
                outline.setRoundRect(left, top, right, bottom, radius);
            }
        });


        areaTitleView = findViewById(R.id.tv_deliver_title);
        areaIconView = findViewById(R.id.iv_deliver_yd);
        // The whole area row, its icon and its title all go to onClick, but only the icon and
        // title open the area selector; a tap elsewhere on the row opens print history.
        findViewById(R.id.ll_deliver_yd).setOnClickListener(this);
        findViewById(R.id.iv_deliver_yd).setOnClickListener(this);
        findViewById(R.id.tv_deliver_title).setOnClickListener(this);
        findViewById(R.id.tv_copy_to_deliver).setOnClickListener(this);

        LinearLayout typeDoc = findViewById(R.id.ll_type_doc);
        LinearLayout typeIdChar = findViewById(R.id.ll_type_id_char);
        LinearLayout typeGuohui = findViewById(R.id.ll_type_guohui);
        LinearLayout typePhoto = findViewById(R.id.ll_type_photo);
        LinearLayout courseQQ = findViewById(R.id.ll_course_qq);
        LinearLayout courseWechat = findViewById(R.id.ll_course_wx);
        LinearLayout courseWPS = findViewById(R.id.ll_course_wps);
        LinearLayout courseBaidu = findViewById(R.id.ll_course_bdpan);
        LinearLayout courseDing = findViewById(R.id.ll_course_ding);
        LinearLayout courseMS = findViewById(R.id.ll_course_ms);
        LinearLayout courseEmail = findViewById(R.id.ll_course_email);
        LinearLayout moreEntry = findViewById(R.id.ll_more_entry);
        LinearLayout terminalDoc = findViewById(R.id.ll_terminal_doc);
        firstRowContainer = findViewById(R.id.ll_first_row);
        adContainer = findViewById(R.id.adContainer);
        unbindTipView = findViewById(R.id.tv_un_bind);
        connectedDeviceView = findViewById(R.id.tv_connect_device);
        connectedHintView = findViewById(R.id.tv_connect_hint);
        underlineTextView = findViewById(R.id.tv_copy_to_deliver);

        findViewById(R.id.tv_copy_to_deliver).setOnClickListener(this);
        findViewById(R.id.iv_vip_banner).setOnClickListener(this);

        // 下方加上下划线
        underlineTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //设置点击事件
        typeDoc.setOnClickListener(this);
        typeIdChar.setOnClickListener(this);
        typeGuohui.setOnClickListener(this);
        typePhoto.setOnClickListener(this);
        courseQQ.setOnClickListener(this);
        courseWechat.setOnClickListener(this);
        courseWPS.setOnClickListener(this);
        courseBaidu.setOnClickListener(this);
        courseDing.setOnClickListener(this);
        courseMS.setOnClickListener(this);
        courseEmail.setOnClickListener(this);
        moreEntry.setOnClickListener(this);
        terminalDoc.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @SuppressLint("CheckResult")
    public final void mergePdf(ArrayList<String> pics) {
        // The loading shown here is closed by dismissLoadingDelayed in openPdfPreview on success,
        // in showMergeFailure on error, or inside createPdf on its early returns.
        showLoading("文件生成中，请稍候...");
        try {
            // createPdf runs on the IO scheduler and its path comes back on the main thread;
            // AutoDispose ends the subscription with the fragment's lifecycle. Exceptions thrown
            // by createPdf or by openPdfPreview reach showMergeFailure as onError.
            Observable.<String>create(emitter -> createPdf(pics, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(fileUrl -> openPdfPreview(pics, fileUrl), this::showMergeFailure);
        } catch (Exception e) {
            // Catches only failures thrown while the chain is being built; errors from the work
            // itself arrive through the subscribe error callback.
            showMergeFailure(e);
        }

    }

    /** Closes the loading and shows why the PDF could not be made. */
    private void showMergeFailure(Throwable e) {
        // Closes the loading first, then shows a failure dialog for 2000 ms that carries the
        // exception message.
        dismissLoadingDelayed();
        new DialogHelper.DialogBuilder(getActivity())
                .setType(DialogHelper.TYPE_FAIL)
                .setMessage("PDF合成失败：" + e.getMessage())
                .setDuration(2000)
                .show();
    }

    /**
     * Renders each path onto its own page of a PdfDocument at 72 points per inch, writes the
     * document to a timestamped file, and emits the file's absolute path.
     */
    private void createPdf(ArrayList<String> pics, ObservableEmitter<String> emitter) throws Exception {
        PdfDocument pdfDocument = new PdfDocument();
        //A4纸72dpi下的  宽*高
        int width = PrintAttributes.MediaSize.ISO_A4.getWidthMils() * 72 / 1000;
        int height = (int) (width * 297f / 210f);
        Log.d("pdf", "A4 width=" + width + " height=" + height);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);   // 抗锯齿
        // Page numbers follow list order, so image i becomes page i.
        for (int i = 0; i < pics.size(); i++) {
            //以RGB_565的格式来预加载图片
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;  // 指定了内存中每一个像素点的存储形式
            // 先只读取图片尺寸
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this call reads only outWidth and outHeight, so the
            // sample size can be chosen before any pixels are loaded.
            BitmapFactory.decodeFile(pics.get(i), options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            Bitmap bitmap;
            // A landscape image is rotated to portrait later, so its width is compared with the
            // page height. For a 4000x3000 photo, round(4000 / 841) is 5; the decoder rounds that
            // down to the power of two 4 and decodes 1000x750, which rotates to 750x1000.
            if (bitmapWidth > bitmapHeight) {
                if (bitmapWidth > height) {
                    options.inSampleSize = Math.round(bitmapWidth / (float) height);
                } else {
                    options.inSampleSize = 1;
                }
                // The bounds flag must be cleared, or the second decode would also return no
                // bitmap.
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(pics.get(i), options);
                bitmap = rotateBitmap(bitmap, 90);
            } else {
                if (bitmapHeight > height) {
                    // Portrait case: for a 1080x2400 image, round(2400 / 841) is 3, which the
                    // decoder takes as 2, giving 540x1200.
                    options.inSampleSize = Math.round(bitmapHeight / (float) height);
                } else {
                    options.inSampleSize = 1;
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(pics.get(i), options);
            }

            //判断图片宽高哪一边宽，选择较宽的拉伸
            float scale;
            float dx = 0;
            float dy = 0;
            // Compares the bitmap's aspect with A4's 210/297 (about 0.707). A wider bitmap is
            // fitted to the page width and centred vertically: 750x1000 gives scale 595 / 750 =
            // 0.793, a drawn height of about 793 and dy of about 24. A narrower one is fitted to
            // the height: 540x1200 gives scale 0.701, a drawn width of about 378 and dx of about
            // 108.
            if (((float) bitmap.getWidth() / bitmap.getHeight()) > 210.0 / 297.0) {
                scale = width / (float) bitmap.getWidth();
                dy = (height - bitmap.getHeight() * scale) / 2;
            } else {
                scale = height / (float) bitmap.getHeight();
                dx = (width - bitmap.getWidth() * scale) / 2;
            }
            //拉伸图片
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            PdfDocument.Page page = pdfDocument.startPage(new PdfDocument.PageInfo.Builder(width, height, i).create());
            Canvas canvas = page.getCanvas();
            // Translating the canvas before drawing keeps the offset in page points, so the matrix
            // only has to scale.
            canvas.translate(dx, dy);
            Log.d("pdf", "scale=" + scale + " bitmap--->" + bitmap.getWidth() + "/" + bitmap.getHeight());
            canvas.drawBitmap(bitmap, matrix, paint);
            pdfDocument.finishPage(page);
            // Recycling after finishPage releases this image's pixels before the next image is
            // decoded, which keeps only one full bitmap in memory at a time.
            bitmap.recycle();
        }

        FileOutputStream fos = null;
        File filePath = null;
        try {
            // A detached fragment has no activity to give a directory, so the method returns after
            // closing the loading and nothing is emitted; the finally block still closes the
            // document.
            if (getActivity() == null) {
                dismissLoadingDelayed();
                return;
            }
            // Saves into the app's own external Downloads folder; the millisecond timestamp in the
            // name gives each merge its own file.
            File file = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            filePath = new File(file.getAbsolutePath()
                    + File.separator + "images_" + System.currentTimeMillis() + ".pdf");
            // A false result from createNewFile means the file could not be made, so the method
            // stops without writing.
            if (!filePath.exists() && !filePath.createNewFile()) {
                dismissLoadingDelayed();
                return;
            }

            fos = new FileOutputStream(filePath);
            pdfDocument.writeTo(fos);
        } catch (Exception e) {
            // A write failure is reported here in a dialog instead of being thrown to the stream's
            // error callback.
            dismissLoadingDelayed();
            new DialogHelper.DialogBuilder(getActivity())
                    .setType(DialogHelper.TYPE_FAIL)
                    .setMessage("失败1：" + e.getMessage())
                    .show();
        } finally {
            // Runs on every exit from the try, the early returns included, so the document's
            // resources are always released.
            pdfDocument.close();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    dismissLoadingDelayed();
                    new DialogHelper.DialogBuilder(getActivity())
                            .setType(DialogHelper.TYPE_FAIL)
                            .setMessage("失败2：" + e.getMessage())
                            .show();
                }
            }
        }

        if (filePath == null) Log.d("test", "生成pdf失败!");
        else {
            Log.d("test", "生成pdf成功=" + filePath.getAbsolutePath());
            // The emitted path is delivered on the main thread to openPdfPreview.
            emitter.onNext(filePath.getAbsolutePath());
        }
    }

    /**
     * Closes the loading and opens the preview screen with the PDF path and the page count, which
     * equals the number of images.
     */
    private void openPdfPreview(ArrayList<String> pics, String fileUrl) throws Exception {
        dismissLoadingDelayed();
        Bundle bundle = new Bundle();
        bundle.putString("file_url", fileUrl);
        bundle.putInt("count", pics.size());
        openActivityWithExtras(ImagePdfActivity.class, bundle);
    }

    /**
     * Returns a new bitmap rotated by the given degrees, with filtering on; a 90 degree turn swaps
     * width and height. A null bitmap is passed straight back.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null)
            return null;
        Matrix m = new Matrix();
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        MyState state = UserStatus.getInstance().getMyState();
        {
            // Every tap except the guest entry sends a logged-out user to the login screen before
            // any other handling.
            if (state == MyState.NOT_LOGGED_IN && v.getId() != R.id.ll_guest_entry) {
                ((MainActivity) getActivity()).showLogin();
                return;
            }
        }

        // The area selector and the scanner are handled before the tutorial-list check, so they
        // work even when the list has not loaded yet.
        if (v.getId() == R.id.tv_deliver_title || v.getId() == R.id.iv_deliver_yd) {     // 区域
            ((MainActivity) getActivity()).showAreaSelector();    // Activity中直接调用对应函数
            return;
        } else if (v.getId() == R.id.iv_vip_banner || v.getId() == R.id.tv_copy_to_deliver) {
            // Opens the scanner for a result under request code 1001.
            startActivityForResult(new Intent(getContext(), ScannerActivity.class), 1001);
            return;
        }

        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN && (v.getId() == R.id.ll_type_doc || v.getId() == R.id.ll_terminal_doc)) {
            ((MainActivity) getActivity()).showLogin();    // 未登录
            return;
        }

        if (getContext() == null) return;

        // The document upload tile is handled before the list check too; type 5 later makes
        // handleSelectedType open the system document picker.
        if (v.getId() == R.id.ll_terminal_doc) { // 文档管理菜单
            selectedType = 5;
            ((MainActivity) getActivity()).checkUploadPermission();
            return;
        }

        // The tutorial tiles need the list, so without it the user sees a toast, a new fetch
        // starts, and the tap has to be repeated.
        if (webListBean == null) {   // 菜单列表数据中转
            ToastUtils.show(getString(R.string.t_err_web_list));

            loadWebList();
            return;
        }

        int id = v.getId();
        WebListBean.DataBean dataBean = null;
        String appTitle = null;
        if (id == R.id.ll_deliver_yd) {// 打印记录
            if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
                ((MainActivity) getActivity()).showLogin();    // 未登录
                return;
            } else {
                openActivity(HistoryPrintActivity.class);
            }
        } else if (id == R.id.ll_type_doc) {//类型-文档
            // Each upload tile only records its type here; the flow itself starts in
            // handleSelectedType.
            selectedType = 1;
            ((MainActivity) getActivity()).checkUploadPermission();
        } else if (id == R.id.ll_type_id_char) {
            selectedType = 2;//类型-身份证人像
            ((MainActivity) getActivity()).checkUploadPermission();

        } else if (id == R.id.ll_type_guohui) {
            selectedType = 3;//类型-身份证国徽
            ((MainActivity) getActivity()).checkUploadPermission();

        } else if (id == R.id.ll_type_photo) {
            selectedType = 4;//点证件照
            ((MainActivity) getActivity()).checkUploadPermission();

        } else if (id == R.id.ll_course_qq) {
            // When this preference flag is set, the tile opens the named app package directly
            // instead of its tutorial; the other tutorial tiles follow the same pattern with their
            // own flag and package.
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_QQ_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.tencent.mobileqq");
                return;
            }
            // The tutorial tiles read list positions 1 to 7 in a fixed order; position 0 is never
            // read here.
            dataBean = webListBean.getData().get(1); // QQ
            appTitle = "QQ";

        } else if (id == R.id.ll_course_wx) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_WE_CHAT_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.tencent.mm");
                return;
            }
            dataBean = webListBean.getData().get(2); // wx
            appTitle = "微信";

        } else if (id == R.id.ll_course_wps) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_WPS_VIDEO)) {
                MapHelper.launchApp(getContext(), "cn.wps.moffice_eng");
                return;
            }
            dataBean = webListBean.getData().get(3); // wps
            appTitle = "WPS";

        } else if (id == R.id.ll_course_bdpan) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_BAIDU_NET_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.baidu.netdisk");
                return;
            }
            dataBean = webListBean.getData().get(4); // 百度网盘
            appTitle = "百度网盘";

        } else if (id == R.id.ll_course_ding) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_DING_DING_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.alibaba.android.rimet");
                return;
            }
            dataBean = webListBean.getData().get(5); // 钉钉
            appTitle = "钉钉";

        } else if (id == R.id.ll_course_ms) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_OFFICE_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.microsoft.office.officehubrow");
                return;
            }
            dataBean = webListBean.getData().get(6); // Microsoft Office
            appTitle = "Microsoft Office";

        } else if (id == R.id.ll_course_email) {
            if (SpUtils.getDefault().getBoolean(SPKey.SHOW_QQ_EMAIL_VIDEO)) {
                MapHelper.launchApp(getContext(), "com.tencent.androidqqmail");
                return;
            }
            dataBean = webListBean.getData().get(7); // QQ邮箱
            appTitle = "QQ邮箱";
        }

        // Taps that chose no tutorial entry, such as history or the upload tiles, end here.
        if (dataBean == null) return;
        // 区分icon视频和网页
        Bundle bundle = new Bundle();
        // Entries with id 11 to 14 open as web pages with their title and URL; any other id opens
        // the video player with its type, title, cover image, video URL and the tile's app name.
        if (dataBean.getId() == 11 || dataBean.getId() == 12 || dataBean.getId() == 13 || dataBean.getId() == 14) {
            bundle.putString("title", dataBean.getTitle());
            bundle.putString("url", dataBean.getUrl());
            openActivityWithExtras(CommonWebViewActivity.class, bundle);
        } else {
            bundle.putInt("type", dataBean.getType());
            bundle.putString("title", dataBean.getTitle());
            bundle.putString("picture", dataBean.getImgUrl());
            bundle.putString("video", dataBean.getUrl());
            if (!TextUtils.isEmpty(appTitle)) bundle.putString("name", appTitle);
            openActivityWithExtras(VideoPlayerActivity.class, bundle);
        }
    }

    /**
     * Fetches the tutorial list with the bearer token. Errors are ignored, so webListBean stays
     * null and the next click or resume fetches again.
     */
    public final void loadWebList() {
        OkHttpUtils.get().url(API.WEB_LIST)
                .addHeader("Authorization", TokenManager.getInstance().getBearerToKen())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i("test", "排版教程：" + response);
                        webListBean = GsonHelper.parse(response, WebListBean.class);
                    }
                });
    }

    /**
     * Type 1 opens the image picker and type 5 the document picker; types 2 to 4 pick a web page
     * URL, and any other value does nothing.
     */
    public void handleSelectedType() {

        if (selectedType == 1) {
            openImagePicker();
            return;
        }

        String url = null;
        if (selectedType == 2) {
            url = "https://ai.printhost.example/idscan?type=2";
        } else if (selectedType == 3) {
            url = "https://ai.printhost.example/idscan?type=1";
        } else if (selectedType == 4) {
            url = "https://ai.printhost.example/idphoto";
        } else if (selectedType == 5) {
            openDocumentPicker();
            return;
        }

        if (url == null) return;
        if (UserStatus.getInstance().getMyState() == MyState.NOT_LOGGED_IN) {
            ((MainActivity) getActivity()).showLogin();    // 未登录
            return;
        }
        // Only the first list entry is used when an access token exists: its title goes with the
        // chosen URL into the web view, and the method returns. Without a token, a toast is shown
        // once for each entry.
        for (WebListBean.DataBean dataBean : webListBean.getData()) {
            if (!TextUtils.isEmpty(TokenManager.getInstance().getAccessToken())) {
                Bundle bundle = new Bundle();
                Log.d("test", "文档上传 web入口：" + url);
                bundle.putString("url", url);
                bundle.putString("title", dataBean.getTitle());
                openActivityWithExtras(CommonWebViewActivity.class, bundle);
                return;
            } else {
                ToastUtils.show("token为空---");
            }
        }
    }

    public final void openImagePicker() {
        if (getActivity() == null) return;
        // Makes sure this folder exists under the app's internal files; if it is missing and
        // cannot be created, the picker does not open.
        File file = new File(getActivity().getFilesDir(), Constant.AVATAR);
        if (!file.exists() && !file.mkdirs()) return;

        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(ImageEngineProvider.getInstance())
                .setMaxSelectNum(20) // 20张最大
                .setMinSelectNum(1) // 1张最少
                .isDisplayCamera(true)      // 显示拍照按钮
                .isGif(false)
                .isOriginalControl(true)   // 是否开启原图选项
                .isOriginalSkipCompress(true)   // 使用原图 不压缩
                .isMaxSelectEnabledMask(true)   // 达到最大图片选择数量蒙层,已达上限
                .setSelectionMode(SelectModeConfig.MULTIPLE)
                .setSandboxFileEngine(new UriToFileTransformEngine() {
                    @Override
                    public void onUriToFileAsyncTransform(Context context, String srcPath, String mineType, OnKeyValueResultCallbackListener call) {
                        if (call != null) {
                            call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mineType));
                        }
                    }
                })
                .setCompressEngine(new CompressFileEngine() {
                    @Override
                    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                        // ignoreBy(500) makes Luban skip files under 500 KB. A compression error
                        // reports a null path for that source, so that image keeps its
                        // uncompressed path.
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
                                            call.onCallback(source, compressFile.getAbsolutePath());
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
                })
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // An empty result means nothing was picked, so no PDF is made.
                        if (result.isEmpty()) return;

                        ArrayList<String> pics = new ArrayList<String>();
                        for (int i = 0; i < result.size(); i++) {
                            LocalMedia media = result.get(i);
                            // Uses the compressed file when there is one, otherwise the best
                            // available path for the image.
                            if (media.isCompressed()) pics.add(media.getCompressPath());
                            else pics.add(media.getAvailablePath());
                        }
                        startPdfMerge(UploadFileFragment.this, pics);
                    }

                    @Override
                    public void onCancel() {
                    }
                });

    }

    public final void loadAd() {
        if (adContainer == null) {
            Log.i("UploadFileFragment", "loadAd: 广告容器为空，不加载广告");
            return;
        }

        // Ads are on unless the stored agree_ad_show flag is false.
        boolean adShow = SpUtils.getDefault().getBoolean("agree_ad_show", true);
        if (!adShow) {
            Log.i("UploadFileFragment", "loadAd: 用户关闭了广告推荐，不加载广告");
            return;
        }

        String adUnitId = "YOUR_AD_UNIT_ID";
        int width = 340;
        int height = 150;

        NativeAd nativeAd = new NativeAd(getContext(),
                adUnitId, new NativeAdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                Log.i("uploadFileFragment", " Native ad onAdFailed " + errorCode);
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onAdLoaded(View view) {
                Log.i("uploadFileFragment", " Native ad onAdLoaded");
                // Setting 2 stops onResume from loading another ad while this one is kept.
                adState = 2;
                if (adContainer != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    // 将获取到的view添加到指定布局
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }

                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.addView(view);
                }
            }

            @Override
            public void onAdShown() {
                Log.i("uploadFileFragment", " Native ad onAdShown");
            }

            @Override
            public void onAdClick() {
                Log.i("uploadFileFragment", " Native ad onAdClick");
            }

            @Override
            public void onAdClosed(View view) {
                Log.i("uploadFileFragment", " Native ad onAdClosed with view");
                if (adContainer != null) {
                    // The closed ad's view is taken off with whatever else is shown.
                    if (adContainer.getChildCount() > 0) {
                        adContainer.removeAllViews();
                    }
                }
            }

            @Override
            public void onAdClosed() {
                Log.i("uploadFileFragment", " Native ad onAdClosed");
                // Closing without a view clears the container the same way.
                if (adContainer != null && adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
            }
        }, 5000L, 1);

        // 调用load方法，开始加载广告
        nativeAd.loadAd(width, height);
    }

    public final void openDocumentPicker() {
        // Lets the user pick any MIME type; the choice comes back under request code 3001.
        Intent openIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        openIntent.setType("*/*");
        startActivityForResult(openIntent, 3001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 3001) {
            // A cancelled pick or a result with no URI is ignored. Otherwise the URI is passed to
            // ReceiveFileActivity with a code extra of 3001 and the action set below, which is
            // what that activity receives.
            if (resultCode == Activity.RESULT_OK && intent.getData() != null) {
                Intent receiveIntent = new Intent(getContext(), ReceiveFileActivity.class);
                receiveIntent.setData(intent.getData());
                Bundle bundle = new Bundle();
                bundle.putInt("code", 3001);
                receiveIntent.setAction(Intent.ACTION_SCREEN_ON);
                receiveIntent.putExtras(bundle);
                startActivity(receiveIntent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from the view updates are only printed, so the ad step after the block still
        // runs.
        try {

            if (webListBean == null) loadWebList();

            {
                // 区域变更查询
                if (DeviceInfoManager.getInstance().getAreaInfoBean() != null) {
                    String cityName = DeviceInfoManager.getInstance().getAreaInfoBean().getTitle();
                    String iconUrl = DeviceInfoManager.getInstance().getAreaInfoBean().getIcon();
                    areaTitleView.setText(cityName);
                    if (getContext() != null) {
                        Glide.with(getContext())
                                .load(iconUrl)
                                .placeholder(R.mipmap.ic_default_avatar)
                                .into(areaIconView);
                    }
                } else {
                    areaTitleView.setText("未匹配到区域");
                    areaIconView.setImageResource(R.mipmap.ic_default_avatar);
                }

                // 设备变更查询
                long now = System.currentTimeMillis();
                long bindTime = SpUtils.getDefault().getLong(SPKey.BIND_TIME);
                // A device counts as bound only within 300,000 ms (5 minutes) of the stored bind
                // time. Bound at T, a resume at T+200 s shows the terminal code, while one at
                // T+301 s shows the unbind tip. A stored 0 or a bind time in the future also
                // counts as unbound.
                if (now - bindTime > 0 && now - bindTime < 300 * 1000 && bindTime != 0) {
                    Log.e("test", "--设备绑定成功");
                    // Without device info the three views keep whatever state they already had.
                    if (DeviceInfoManager.getInstance().getDeviceInfoBean() != null) {
                        unbindTipView.setVisibility(View.GONE);
                        connectedDeviceView.setVisibility(View.VISIBLE);
                        connectedHintView.setVisibility(View.VISIBLE);
                        connectedDeviceView.setText(String.format("已连接云印终端：%s",
                                DeviceInfoManager.getInstance().getDeviceInfoBean().getCode()));
                    }
                } else {
                    Log.e("test", "设备解除绑定");
                    unbindTipView.setVisibility(View.VISIBLE);
                    connectedDeviceView.setVisibility(View.GONE);
                    connectedHintView.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // First resume: 0 becomes 1 and nothing loads; the next resume finds 1 and calls loadAd;
        // once an ad has loaded, state 2 matches neither branch.
        if (adState == 0) adState = 1;
        else if (adState == 1) loadAd();
    }
}
