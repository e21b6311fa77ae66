/*
 * Bridges JavaScript in an embedded web page to native features of a CommonWebViewActivity: status
 * bar and toolbar appearance, stored location and account values, Alipay and WeChat payment,
 * scanner and home-page navigation, and a Camera2 camera that streams JPEG frames back into the
 * page. Methods marked @JavascriptInterface are called from the WebView's bridge thread rather
 * than the UI thread, so view changes are posted through activity.runOnUiThread to private
 * helpers. The camera path runs startCapture, then openCamera's onOpened, then
 * createCameraSession, which configures a session on either the small preview reader or the
 * high-resolution reader depending on shotState. Frames are rotated, re-encoded and pushed into
 * the page by loading window.receiveImage or window.shotImage scripts through the AgentWeb
 * WebView, so setAgentWeb must run before any frame arrives.
 */
package app.file;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.just.agentweb.AgentWeb;
import com.fenvonix.fastprint.bean.constant.SPKey;
import com.fenvonix.fastprint.bean.response.WeChatRechargeBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.ScannerActivity;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.fenvonix.lib_base.gson.GsonHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.permission.PermissionUtil;

import app.util.Logger;
import app.util.SpUtils;
import app.util.StatusBarUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用广场-webview交互组件
 */
public class SquareDetailInterface {

    /**
     * Set after construction by setAgentWeb; both image listeners dereference it on the UI thread
     * to reach the WebView that receives frames.
     */
    public AgentWeb agentWeb;
    public final CommonWebViewActivity activity;
    public final MyToolbar toolbar;
    public final View statusBarView;

    /**
     * Looked up once in the constructor from the activity's CAMERA_SERVICE and used both to open
     * devices and to read their characteristics.
     */
    public final CameraManager cameraManager;
    public final LinearLayout contentLayout;
    /**
     * Written in onOpened and cleared by stopCapture once close succeeds; createCameraSession
     * dereferences it, so a session can only be built after a device has opened.
     */
    public CameraDevice cameraDevice = null;
    /**
     * Written only in onConfigured; shotPhoto and stopCapture abort in-flight captures on whatever
     * session it last held.
     */
    public CameraCaptureSession captureSession = null;
    /**
     * Chosen by startCapture as 0 or 1 and passed to the camera service as a string; while it
     * stays null no camera is opened.
     */
    public Integer cameraId = null;
    /**
     * Degrees computed in onConfigured from display rotation and sensor orientation; both readers
     * rotate every decoded frame by this amount.
     */
    public Integer imageRotation = 0;//用于旋转图片
    /**
     * Drives three things: createCameraSession targets the preview reader when 0 and the HD reader
     * otherwise, the preview listener drops frames while it is non-zero, and shotPhoto refuses to
     * start a second shot. stopCapture puts it back to 0.
     */
    public int shotState = 0;//拍照状态 0：关闭 1：拍照中
    /**
     * Created lazily by the first createCameraSession and reused afterwards; nothing here resets
     * it, so its size follows the output sizes of the first camera used.
     */
    public ImageReader previewReader = null;//适用预览的流
    /**
     * Same lifetime rule as previewReader; it only receives frames from sessions built while
     * shotState is non-zero.
     */
    public ImageReader hdReader = null;//适用拍照的流

    /**
     * Tag placed on the Alipay result Message so onPayResult can tell it from other messages sent
     * to the handler.
     */
    public final int payMessageWhat = 564;//支付结果回执码

    public SquareDetailInterface(CommonWebViewActivity activity,
                                 MyToolbar toolbar,
                                 View statusBarView,
                                 LinearLayout contentLayout) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.statusBarView = statusBarView;
        // The activity is dereferenced here, so it must be non-null even though several bridge
        // methods later check it for null.
        this.cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        this.contentLayout = contentLayout;
    }

    /**
     * 设置状态栏可见
     * @param visibility true 可用  false 不可用
     */
    @JavascriptInterface
    public void setStateBarVisible(boolean visibility) {
        try {
            // The null checks run on the calling thread; the visibility change itself is posted
            // because views may only be touched on the UI thread.
            Log.d("SquareDetailInterface", "do setStateBarVisible function visibility=" + visibility);
            if (activity == null || statusBarView == null) {
                return;
            }

            activity.runOnUiThread(() -> applyStateBarVisible(visibility));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     */
    @JavascriptInterface
    public void shotPhoto() {
        //判断是否在拍照中
        if (shotState != 0) return;
        // Setting the state before the rebuild is what makes createCameraSession attach the HD
        // reader and makes the preview listener ignore frames still in flight.
        shotState = 1;

        //停止流
        try {
            // Copied to a local so a concurrent write to the field cannot swap the session between
            // the null check and the abort.
            CameraCaptureSession curSession = captureSession;
            if (curSession != null) {
                curSession.abortCaptures();
            }
        } catch (Exception e) {
            // On failure the state returns to 0, so the rebuild below configures another preview
            // session instead of a still capture.
            shotState = 0;
            Log.e("Squarewebview", "shotPhoto error: " + e.getMessage());
        }

        //重建session
        createCameraSession();
        //播放拍照音效
        playShutterSound();
    }

    // 播放拍照音效
    public void playShutterSound() {
        try {
            // MediaPlayer.create returns null when the sound cannot be opened, in which case the
            // shot proceeds silently.
            Uri shutterSoundUri = Uri.parse("file:///system/media/audio/ui/camera_click.ogg");
            MediaPlayer mediaPlayer = MediaPlayer.create(activity.getApplicationContext(), shutterSoundUri);
            if (mediaPlayer != null) {
                // The completion listener releases each player after it finishes, so every shot's
                // instance frees itself without being tracked.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前经纬度
     */
    @JavascriptInterface
    public String getPositionInfo() {
        Log.d("SquareDetailInterface", "do getPositionInfo function");
        // Coordinates come from shared preferences rather than a live location lookup.
        String latitude = SpUtils.getDefault().getString(SPKey.LATITUDE);
        String longitude = SpUtils.getDefault().getString(SPKey.LONGITUDE);
        // If either value is missing both are blanked, so the page receives a full pair or
        // {"localLatitude":"","localLongitude":""}, never a half-filled pair.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            latitude = "";
            longitude = "";
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("localLatitude", latitude);
        jsonObject.addProperty("localLongitude", longitude);
        return jsonObject.toString();
    }

    /**
     * 显示顶部标题栏
     */
    @JavascriptInterface
    public void showToolbar(String text) {
        Log.d("SquareDetailInterface", "do showToolbar function title = " + text);
        // statusBarView is required too because showToolbarWithTitle hides it when the toolbar
        // appears.
        if (toolbar == null || activity == null || statusBarView == null) {
            return;
        }

        activity.runOnUiThread(() -> {
            showToolbarWithTitle(text);
        });
    }

    /**
     * 隐藏顶部标题栏
     */
    @JavascriptInterface
    public void hideToolbar() {
        Log.d("SquareDetailInterface", "do hideToolbar function");
        if (toolbar == null || activity == null) {
            return;
        }

        // Only the toolbar is hidden; the status-bar spacer keeps whatever visibility it had.
        activity.runOnUiThread(this::hideToolbarView);
    }

    /**
     * 获取用户手机号
     */
    @JavascriptInterface
    public String getPhoneNumber() {
        // Returned to the page as-is, without logging or null handling here.
        return UserInfoManager.getInstance().getMobile();
    }

    /**
     * 用户信息刷新通知，仅记录日志
     */
    @JavascriptInterface
    public void refreshPersonalInfo() {
        // Nothing is refreshed; the call only writes a log line.
        Log.d("SquareDetailInterface", "do refreshPersonalInfo function");
    }

    /**
     * 支付
     */
    @JavascriptInterface
    public void h5pay(String text) {
        JSONObject payStr;
        try {
            // The same JSON is read twice: as a JSONObject for the "type" and "sign" keys, and
            // whole by Gson into WeChatRechargeBean.DataBean, so WeChat fields must sit at the top
            // level next to "type".
            payStr = new JSONObject(text);
            // getString throws JSONException when the key is absent, which the catch below
            // absorbs, so a payload without "type" does nothing.
            String payType = payStr.getString("type");
            if (TextUtils.isEmpty(payType)) {
                return;
            }
            // Example: {"type":"alipay","sign":"..."} hands the sign string to payAlipayAsync; any
            // type other than "alipay" or "wechatpay" is ignored.
            if (payType.equals("alipay")) {
                //支付宝支付
                String sign = payStr.getString("sign");
                payAlipayAsync(sign);
            } else if (payType.equals("wechatpay")) {
                //微信支付
                WeChatRechargeBean.DataBean wechatBean = GsonHelper.parse(text, WeChatRechargeBean.DataBean.class);
                payWechat(wechatBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏背景色
     */
    @JavascriptInterface
    public void setStateBarColor(String colorStr) {
        Log.d("SquareDetailInterface", "do setStateBarColor function color=" + colorStr);
        try {
            // Empty strings are dropped here; the value otherwise goes to Color.parseColor, which
            // accepts forms such as "#RRGGBB" and "#AARRGGBB".
            if (activity == null || statusBarView == null || TextUtils.isEmpty(colorStr)) {
                return;
            }

            activity.runOnUiThread(() -> applyStateBarColor(colorStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置状态栏颜色深浅
     * @param isDark true-深色  false-浅色
     */
    @JavascriptInterface
    public void setStateBarDarkColor(boolean isDark) {
        try {
            Log.d("SquareDetailInterface", "do setStateBarDartColor function isDart=" + isDark);
            if (activity == null) {
                return;
            }

            // applyStateBarDark passes the inverse of isDark to setLightMode.
            activity.runOnUiThread(() -> applyStateBarDark(isDark));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String scannerResult(String text) {
        // Echoes the given text straight back to the caller; the method only adds a log line.
        Log.d("SquareDetailInterface", "do scannerResult function");
        return text;
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public int getStateBarHeight() {
        Log.d("SquareDetailInterface", "do getStateBarHeight function");
        // Stays 0 when the activity or its context is missing or the height lookup throws, so the
        // page always gets a number.
        int result = 0;
        try {
            if (activity != null && activity.getContext() != null) {
                result = StatusBarUtil.getStatusBarHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取token
     */
    @JavascriptInterface
    public String getToken() {
        Log.d("SquareDetailInterface", "do getToken function");
        return TokenManager.getInstance().getAccessToken();
    }

    /**
     * 打开扫描页面
     */
    @JavascriptInterface
    public void openScannerActivity() {
        try {
            Log.d("SquareDetailInterface", "do openScannerActivity function");
            if (activity == null) {
                return;
            }
            // The scanner is started for a result from the activity, so its reply is delivered to
            // the activity rather than to this object.
            activity.runOnUiThread(this::openScannerPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启相机
     *
     * @param cameraFacing 前端参数是 CAMERA_FACING_BACK=0(后置) CAMERA_FACING_FRONT=1(前置)
     */
    @JavascriptInterface
    public void startCapture(String cameraFacing) {
        // The facing string is stored on the activity before the permission branch, so it is kept
        // even when only the permission dialog is shown.
        activity.url = cameraFacing;
        //判断是否有权限
        if (!activity.captureStarted) {
            //无权限就向用户请求权限
            activity.showCameraPermissionDialog();
        } else {//有权限
            // Only "0" and "1" set cameraId below; any other number leaves it at its previous
            // value, which is null on the first call, and then no camera opens.
            Integer camNum = 0;
            if (cameraFacing != null) {
                camNum = Integer.valueOf(cameraFacing);
            }
            Log.d("SquareDetailInterface", "do startCamera function");
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            try {
                //判断摄像头开启情况
                if (camNum == 0) {
                    this.cameraId = 0;
                }
                if (camNum == 1) {
                    this.cameraId = 1;
                }
                if (this.cameraId != null) {
                    // The runtime CAMERA permission is checked again right before openCamera,
                    // which requires it; without it the call returns quietly.
                    if (
                            PermissionUtil.checkSelfPermission(activity
                                    , Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The session is built only once onOpened delivers the device; onDisconnected
                    // and onError leave every field unchanged.
                    cameraManager.openCamera(String.valueOf(this.cameraId), new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice device) {
                            cameraDevice = device;
                            createCameraSession();
                        }

                        @Override
                        public void onDisconnected(CameraDevice device) {
                        }

                        @Override
                        public void onError(CameraDevice device, int error) {
                        }
                    }, null);
                }
            } catch (CameraAccessException e) {
                Log.e("SquareDetailInterface", "open camera is error: " + e.getMessage());
            }
        }
    }

    /**
     * 停止相机
     */
    @JavascriptInterface
    public void stopCapture() {
        Log.d("SquareDetailInterface", "do stopCapture function");
        // Reset first, so any session built afterwards is a preview session and the preview
        // listener resumes forwarding frames.
        shotState = 0;
        CameraCaptureSession curSession = captureSession;
        if (curSession != null) {
            try {
                // Aborting before closing the device discards pending requests on the last
                // session.
                curSession.abortCaptures();
            } catch (Exception e) {
                Log.e("Squarewebview", "stopCapture curSession.abortCaptures error: " + e.getMessage());
            }
        }
        CameraDevice curCamera = cameraDevice;
        if (curCamera != null) {
            try {
                curCamera.close();
                // Cleared only when close succeeds; if close throws, the field keeps the old
                // device.
                cameraDevice = null;
            } catch (Exception e) {
                Log.e("Squarewebview", "stopCapture curCamera.close() error: " + e.getMessage());
            }
        }
    }

    /**
     * 设置页面背景色
     */
    @JavascriptInterface
    public void setBkColor(String text) {
        Log.d("SquareDetailInterface", "do setBkColor function color=" + text);
        try {
            // Parsed on the calling thread so an unparsable string throws IllegalArgumentException
            // into this catch and the background stays unchanged.
            int color = Color.parseColor(text);
            activity.runOnUiThread(() -> contentLayout.setBackgroundColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出webview
     */
    @JavascriptInterface
    public void squareFinish() {
        Log.d("SquareDetailInterface", "返回栈");
        if (activity != null) {
            // Finishing is posted to the UI thread, like every other activity change made from the
            // bridge.
            activity.runOnUiThread(activity::finish);
        }
    }

    // 回到首页并刷新打印记录
    @JavascriptInterface
    public void refreshPrintRecord() {
        Log.d("SquareDetailInterface", "do refreshPrintRecord function");
        // Unlike refreshAndJumpPrintSetting, no destroyed or finishing check is made before
        // posting.
        activity.runOnUiThread(this::refreshPrintRecordPage);
    }

    // 回到首页并跳转至打印设置页
    @JavascriptInterface
    public void refreshAndJumpPrintSetting() {
        Log.d("SquareDetailInterface", "do refreshAndJumpPrintSetting function");
        // Skipped when the activity is already going away, so no new MainActivity is started from
        // a finishing page.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(this::jumpToPrintSetting);
    }

    /***********************************私有方法***************************************/
    private void applyStateBarDark(boolean isDark) {
        // Transparency is switched off and light mode is the inverse of isDark, so true requests
        // the non-light mode.
        StatusBarUtil
                .with(activity)
                .setTransparent(false)
                .setLightMode(!isDark)
                .apply();
    }

    private void applyStateBarVisible(boolean visibility) {
        if (visibility) {
            statusBarView.setVisibility(View.VISIBLE);
            // Showing the spacer also sizes it to the status-bar height; the cast requires the
            // view's parent to be a LinearLayout, otherwise it throws ClassCastException.
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            ((LinearLayout.LayoutParams) layoutParams).height = StatusBarUtil.getStatusBarHeight(activity);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    private void showToolbarWithTitle(String text) {
        // Toolbar and status-bar spacer are kept exclusive: showing the toolbar hides the spacer.
        statusBarView.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        // A null or empty title clears the toolbar's title instead of setting an empty string.
        if (!TextUtils.isEmpty(text)) {
            toolbar.setTitle(text);
        } else {
            toolbar.clearTitle();
        }
    }

    private void hideToolbarView() {
        toolbar.setVisibility(View.GONE);
    }

    private void applyStateBarColor(String text) {
        // Color.parseColor throws on an unparsable string here on the UI thread.
        statusBarView.setBackgroundColor(Color.parseColor(text));
    }

    public final void payWechat(WeChatRechargeBean.DataBean wechatBean) {
        // A new IWXAPI is created and registered with the bean's appid on every call before the
        // request is sent.
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null);
        wxapi.registerApp(wechatBean.getAppid());
        PayReq req = new PayReq();
        req.appId = wechatBean.getAppid();
        req.partnerId = wechatBean.getPartnerid();
        req.prepayId = wechatBean.getPrepayid();
        // Every PayReq field is copied one-to-one from the parsed bean, with getPackageX filling
        // packageValue.
        req.packageValue = wechatBean.getPackageX();
        req.nonceStr = wechatBean.getNoncestr();
        req.timeStamp = wechatBean.getTimestamp();
        req.sign = wechatBean.getSign();
        wxapi.sendReq(req);
    }

    /**
     * PayTask.payV2 blocks until the payment flow ends, so it runs on a fresh thread rather than
     * the bridge or UI thread.
     */
    public final void payAlipayAsync(String sign) {
        Runnable payRun = () -> runAlipay(sign);
        Thread payThread = new Thread(payRun);
        payThread.start();
    }

    private void runAlipay(String sign) {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(sign, true);
        // The result map travels as msg.obj tagged with payMessageWhat, so it is handled on the
        // handler's thread rather than the worker.
        Message msg = new Message();
        msg.what = payMessageWhat;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * Created during field initialisation with a Callback, so it binds to the looper of the thread
     * that constructs this object.
     */
    public final Handler handler = new Handler(msg -> onPayResult(msg));

    /**
     * Only logs for the matching code; returning false lets Handler.handleMessage also run for
     * every message.
     */
    private boolean onPayResult(Message msg) {
        //查询支付结果的地方
        if (msg.what == payMessageWhat) {
            Logger.debug("test", "查询支付结果是否成功");
        }
        return false;
    }

    private void openScannerPage() {
        Bundle bundle = new Bundle();
        // The flag tells the scanner it was opened from the web page.
        bundle.putBoolean("Webview_open_scanner", true);
        activity.openActivityForResult(ScannerActivity.class, bundle);
    }

    private void jumpToPrintSetting() {
        // Same bundle as refreshPrintRecordPage except refresh_code_setting is true here, which is
        // what distinguishes the two jumps.
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        Intent intent = new Intent(activity, MainActivity.class);

        // 在跳转到 PrintSettingActivity 中传递的数据
        bundle.putBoolean("refresh_code", true); // 传递的数据
        bundle.putBoolean("refresh_code_setting", true); // 传递的数据
        intent.putExtras(bundle);
        Log.d("SquareDetailInterface", "start MainActivity and jump to PrintSettingActivity");
        activity.startActivity(intent);
        // The current page is finished after MainActivity is started, and
        // overridePendingTransition(0, 0) suppresses both animations.
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    private void refreshPrintRecordPage() {
        Bundle bundle = new Bundle();
        // index 1 with refresh_code true and refresh_code_setting false; the extras are read by
        // MainActivity.
        bundle.putInt("index", 1);
        bundle.putBoolean("refresh_code", true); // 传递的数据
        bundle.putBoolean("refresh_code_setting", false); // 传递的数据
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(bundle);
        Log.d("SquareDetailInterface", "start MainActivity and refresh print record");
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 选择一个合适的预览尺寸
     *
     * @param sizes 所有支持的尺寸
     * @param maxW  最大的宽
     * @param maxH  最大的高
     * @return 第一个不超过最大宽高的尺寸，没有则返回最大宽高
     */
    public final Size chooseSize(Size[] sizes, int maxW, int maxH) {
        // Returns the first entry in array order that fits both bounds, so the result depends on
        // the order the device lists sizes. Example: [4000x3000, 1920x1080, 1280x720] with
        // 1920x1080 yields 1920x1080; with 800x480 nothing fits and the fallback Size(800, 480) is
        // returned.
        if (sizes != null) {
            for (int i = 0; i < sizes.length; i++) {
                Size size = sizes[i];
                //找到第一个比设置大小小一点的尺寸
                if (size.getHeight() <= maxH && size.getWidth() <= maxW) {
                    return size;
                }
            }
        }
        return new Size(maxW, maxH);
    }

    //创建拍照用的高清ImageReader
    public final ImageReader createHdImageReader(Size[] sizes) {
        // Still frames are bounded by 1920x1080; the reader can hold up to 30 images before the
        // camera stalls.
        Size size = chooseSize(sizes, 1920, 1080);
        ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 30);
        //图片获取监听
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Log.d("shotimg", "发送高清图片");
                // Captured only for the log line below.
                final int curShotState = shotState;
                //转换为base64送出
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    Image.Plane[] planes = image.getPlanes();
                    // For JPEG output, plane 0 carries the whole compressed file, so one buffer
                    // copy is enough.
                    ByteBuffer byteBuffer = planes[0].getBuffer();
                    byte[] picture = new byte[byteBuffer.remaining()];
                    // The bytes are copied out so the image can be closed right away and its slot
                    // returned to the reader.
                    byteBuffer.get(picture);
                    //直接release掉
                    image.close();

                    //转换成bitmap
                    Bitmap bitmapTemp = BitmapFactory.decodeByteArray(picture, 0, picture.length, null);
                    //修正旋转角度
                    bitmapTemp = rotateBitmap(bitmapTemp, imageRotation);
                    //转换回byte数组
                    ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                    // Rotation happens on the decoded bitmap, so the frame is re-encoded at
                    // quality 100 before Base64.
                    bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                    picture = bitmapStream.toByteArray();
                    // NO_WRAP keeps the Base64 text on one line; its alphabet contains no quote,
                    // so it fits inside the single-quoted script literal below.
                    byte[] imgBase64 = Base64.encode(picture, Base64.NO_WRAP);
                    //发送给前端
                    String base64Str = new String(imgBase64);
                    Log.d("onPreviewFrame HD", "this HDimsage base64str size is : " +
                            base64Str.length() + "inshoting is " + curShotState);
                    String script = "javascript: window.shotImage('" + base64Str + "')";
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // loadUrl with a javascript: URL runs the script in the page,
                                // handing the image to window.shotImage.
                                agentWeb.getWebCreator().getWebView().loadUrl(script);
                            } catch (Exception e) {
                                Log.e("Squarewebview", "sendImg error: " + e.getMessage());
                            }
                        }
                    });
                    // One still ends the capture: the device is closed and shotState reset, so the
                    // page must call startCapture again to resume preview.
                    stopCapture();
                }
            }
        }, null);
        return reader;
    }

    /**
     * 创建预览用的ImageReader
     */
    public final ImageReader createPreviewImageReader(Size[] sizes) {
        // Preview frames are bounded by 800x480, keeping each per-frame Base64 payload small.
        Size size = chooseSize(sizes, 800, 480);
        ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 30);
        //图片获取监听
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                //拍照中，不发送图片了
                if (shotState != 0) {
                    Log.d("shotimg", "拍照中，不发送普通图片");
                    return;
                }
                try {
                    //转换为base64送出
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer byteBuffer = planes[0].getBuffer();
                        byte[] picture = new byte[byteBuffer.remaining()];
                        byteBuffer.get(picture);
                        //直接release掉
                        image.close();

                        //转换成bitmap
                        Bitmap bitmapTemp = BitmapFactory.decodeByteArray(picture, 0, picture.length, null);
                        //修正旋转角度
                        bitmapTemp = rotateBitmap(bitmapTemp, imageRotation);
                        //转换回byte数组
                        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                        bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                        picture = bitmapStream.toByteArray();
                        byte[] imgBase64 = Base64.encode(picture, Base64.NO_WRAP);
                        //发送给前端
                        String base64Str = new String(imgBase64);
                        String script = "javascript: window.receiveImage('" + base64Str + "')";
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each preview frame reaches the page through
                                    // window.receiveImage.
                                    agentWeb.getWebCreator().getWebView().loadUrl(script);
                                } catch (Exception e) {
                                    Log.e("Squarewebview", "sendImg error: " + e.getMessage());
                                    // A WebView failure stops the whole camera, not just this
                                    // frame.
                                    stopCapture();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Decode or copy failures drop only the current frame; the repeating request
                    // keeps delivering.
                    Log.e("shotimg", "获取图片流出错：" + e.getMessage());
                }
            }
        }, null);
        return reader;
    }

    /**
     * 创建camera session
     */
    public final void createCameraSession() {
        try {
            // Requires cameraDevice to be open already; the same characteristics are reused inside
            // onConfigured for rotation.
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(String.valueOf(this.cameraId));
            StreamConfigurationMap streamMap = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Both readers draw their sizes from the JPEG output sizes of the current camera.
            Size[] outputSizes = streamMap.getOutputSizes(ImageFormat.JPEG);
            //预览流
            if (previewReader == null) {
                previewReader = createPreviewImageReader(outputSizes);
            }
            //拍照流
            if (hdReader == null) {
                hdReader = createHdImageReader(outputSizes);
            }

            List<Surface> surfaces = new ArrayList<>();
            // Each session has exactly one surface, so switching between preview and still capture
            // needs a session rebuild, which is what shotPhoto triggers.
            if (shotState == 0) {
                //预览时的请求
                surfaces.add(previewReader.getSurface());
            } else {
                //拍照时的请求
                surfaces.add(hdReader.getSurface());
            }
            //创建session
            cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    try {
                        //处理旋转图片，矫正角度，开始
                        WindowManager windowManager = activity.getWindowManager();
                        Display display = windowManager.getDefaultDisplay();
                        // Display rotation is translated into degrees by the switch below; any
                        // unlisted value leaves 0.
                        int rotation = display.getRotation();
                        int degrees = 0;
                        switch (rotation) {
                            case Surface.ROTATION_0:
                                degrees = 0;
                                break;
                            case Surface.ROTATION_90:
                                degrees = 90;
                                break;
                            case Surface.ROTATION_180:
                                degrees = 180;
                                break;
                            case Surface.ROTATION_270:
                                degrees = 270;
                                break;
                        }
                        // Front cameras add display degrees, back cameras subtract. Example: back
                        // camera with sensor 90 at ROTATION_0 gives (90 - 0 + 360) % 360 = 90;
                        // front camera with sensor 270 at ROTATION_90 gives (270 + 90) % 360 = 0.
                        degrees = (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT)
                                ? (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360
                                : (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
                        // Stored before any request is sent, so the first frames of this session
                        // already use it.
                        imageRotation = degrees;//抛出旋转角度
                        //处理旋转图片，矫正角度，结束

                        if (shotState == 0) {
                            //预览时的请求
                            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            //曝光模式，后一次设置覆盖前一次
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                            // The second set replaces the first, so auto-exposure ends as
                            // ON_AUTO_FLASH.
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                            //预览surface
                            requestBuilder.addTarget(previewReader.getSurface());
                            //发送请求
                            session.setRepeatingRequest(requestBuilder.build(), null, null);
                            //记录会话
                            captureSession = session;
                        } else {
                            //拍照时的请求
                            CaptureRequest.Builder requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                            //曝光模式，后一次设置覆盖前一次
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                            // As in preview, only ON_AUTO_FLASH remains in effect.
                            requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                            //拍照surface
                            requestBuilder.addTarget(hdReader.getSurface());
                            //发送请求
                            session.capture(requestBuilder.build(), null, null);
                            //记录会话
                            captureSession = session;
                        }

                    } catch (Exception e) {
                        // Failures here leave captureSession at its previous value.
                        Log.e("Squarewebview", "createCameraSession error: " + e.getMessage());
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // No session is recorded and shotState is left unchanged.
                    Log.e("createCaptureSession", "onConfigureFailed");
                }
            }, null);
        } catch (CameraAccessException e) {
            Log.e("Squarewebview", "createCameraSession error: " + e.getMessage());
        } catch (Exception e) {
            Log.e("Squarewebview", "createCameraSession error: " + e.getMessage());
        }
    }

    //修正图片旋转
    public Bitmap rotateBitmap(Bitmap origin, int degree) {
        // If createBitmap throws, the original bitmap is returned unrotated.
        Bitmap newBM = origin;
        try {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            // The rotation matrix is applied to the full bitmap with filtering on, producing a new
            // bitmap whose width and height swap for 90 or 270.
            newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (Exception e) {
        }
        return newBM;
    }

    public void setAgentWeb(AgentWeb agentWeb) {
        // Must run before camera frames arrive, since both reader listeners reach the WebView
        // through this reference.
        this.agentWeb = agentWeb;
    }
}
