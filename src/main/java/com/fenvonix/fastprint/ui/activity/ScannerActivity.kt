/*
 * Scans a terminal QR code with the camera and either hands the raw text back to the caller or
 * uses it to look up and bind a print terminal. initViews sets up the toolbar and asks for the
 * camera permission, and the grant callback then builds the RemoteView scanner and starts the
 * scan-line animation. Each result passes the scanHandled gate. It then goes to returnScanResult
 * in web view mode, or else to fetchAreaInfo, which stores the terminal and region in
 * DeviceInfoManager and starts BindDeviceService. The activity's lifecycle callbacks are forwarded
 * to the RemoteView and the animator, and position decides what is reported back after a
 * successful bind.
 */
package com.fenvonix.fastprint.ui.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.dialog.AgreementDialog
import app.util.DimenUtil
import app.util.StatusBarUtil
import dialog.DialogHelper
import com.huawei.hms.hmsscankit.RemoteView
import com.huawei.hms.ml.scan.HmsScanBase
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.message.PrintNowEvent
import com.fenvonix.fastprint.bean.response.DeviceInfoBean
import com.fenvonix.fastprint.manager.DeviceInfoManager
import com.fenvonix.fastprint.manager.TokenManager
import com.fenvonix.fastprint.service.BindDeviceService
import com.fenvonix.fastprint.widget.toolbar.MyToolbar
import com.fenvonix.lib_base.gson.GsonHelper
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import org.greenrobot.eventbus.EventBus
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import okhttp3.Call
import listener.ToolbarClickListener
import java.util.Locale

class ScannerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set from the Webview_open_scanner extra. When true, a scan returns its raw text to the
     * caller without the prefix check or any binding, and the manual input entry is hidden.
     */
    private var openedFromWebview = false
    private var toolbar: MyToolbar? = null

    private var inputDeviceLayout: LinearLayout? = null
    private var scannerContainer: FrameLayout? = null
    /**
     * Created only after the camera permission is granted, so it is null before that and every use
     * goes through a safe call.
     */
    private var remoteView: RemoteView? = null
    private var scanLine: View? = null
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * Becomes true when a result is accepted, so later callback results are dropped. It goes back
     * to false only through the retry button of the error dialog.
     */
    private var scanHandled = false
    private var scanAnimator: ValueAnimator? = null
    /**
     * -1 means no list position was given. A value of 0 or more is sent in PrintNowEvent and
     * passed on to manual input.
     */
    private var position: Int = -1
    private val errorMessage = "请扫描正确的快点终端二维码"

    override fun getLayoutId(): Int =
        R.layout.activity_photoprintscanner

    override fun initViews() {
        StatusBarUtil.setLightStatusBar(this, false)
        inputDeviceLayout = findViewById(R.id.mInputDeviceLayout)
        toolbar = findViewById(R.id.toolbar)
        scannerContainer = findViewById(R.id.mScannerContainer)
        scanLine = findViewById(R.id.scanLine)

        toolbar?.showLeftIcon(R.drawable.mall_back)?.showTitle("扫码连接快点终端", R.color.white)?.setBarBackground(R.color.colorPrimary)?.
        setListener(object : ToolbarClickListener() {
            override fun onLeftClick() {
                finish()
            }
        })

        com.mylhyl.zxing.scanner.ScannerOptions.Builder()
            .setFrameCornerColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setLaserLineColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setTipText("对准快点打印终端的二维码，即可自动扫描")
            .setTipTextSize(DimenUtil.px2sp(this, resources.getDimension(R.dimen.dp_60)))
            .setTipTextColor(ContextCompat.getColor(this, R.color.white))

        inputDeviceLayout?.setOnClickListener(this)

        showCameraPermissionDialog()
    }

    override fun onCameraPermissionGranted() {
        initScanView()
        startScanAnimation()
    }

    /**
     * The right button opens this package's app details settings page and finishes the scanner.
     * The left button only dismisses, leaving the activity open with no scanner built.
     */
    override fun onCameraPermissionDenied() {
        val dialog = AgreementDialog(context)
        dialog.setTitle("相机权限未授权,请前往开启").setLeftText("取消").setRightText("前往").setListener(object: AgreementDialog.ButtonListener{
            override fun onLeftClick() {
                dialog.dismiss()
            }

            override fun onRightClick() {
                dialog.dismiss()
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts("package", activity.packageName, null)
                intent.data = uri
                startActivity(intent)
                finish()
            }
        }).show()
    }

    /**
     * With no extras at all, position stays -1 and web view mode stays off. If extras exist but
     * lack the position key, getInt gives 0, which fetchAreaInfo and onClick treat as a real
     * position.
     */
    override fun initData() {
        if (intent.extras == null) {
            return
        }
        position = intent.extras?.getInt("position") ?: -1
        openedFromWebview = intent.extras?.getBoolean("Webview_open_scanner", false) ?: false
        if (openedFromWebview) {
            inputDeviceLayout?.visibility = View.GONE
            toolbar?.clearTitle()
        }
    }

    private fun initScanView() {
        val density = resources.displayMetrics.density
        screenWidth = resources.displayMetrics.widthPixels
        screenHeight = resources.displayMetrics.heightPixels

        // The bounding box is a 240 dp square centred on the screen. For example, at density 3 on
        // a 1080 x 2340 screen the side is 720 px and the box runs from (180, 810) to (900, 1530).
        val scanFrameSize = (240 * density).toInt()
        val scanRect = Rect()
        scanRect.left = screenWidth / 2 - scanFrameSize / 2
        scanRect.right = screenWidth / 2 + scanFrameSize / 2
        scanRect.top = screenHeight / 2 - scanFrameSize / 2
        scanRect.bottom = screenHeight / 2 + scanFrameSize / 2

        remoteView = RemoteView.Builder()
            .setContext(this)
            .setBoundingBox(scanRect)
            .setFormat(HmsScanBase.QRCODE_SCAN_TYPE)
            .build()
        remoteView?.setOnResultCallback(RemoteView.OnResultCallback { results ->
            if (scanHandled) return@OnResultCallback
            if (results.isNotEmpty() && results[0] != null && !TextUtils.isEmpty(results[0].originalValue)) {
                scanHandled = true
                Log.d("scan-log", results[0].showResult)
                playBeep()
                val originalValue = results[0].originalValue
                // In web view mode any non-empty value is returned as is, without the prefix check
                // below.
                if (openedFromWebview && !TextUtils.isEmpty(originalValue)) {
                    returnScanResult(originalValue)
                    return@OnResultCallback
                }
                // Terminal QR codes end with the 8-character area code
                if (originalValue.lowercase(Locale.ROOT).startsWith(
                        "http://app.scanprint.example/biz/download/app/".lowercase(Locale.ROOT)
                    )) {
                    // For a 60-character value, index is 52 and substring(52, 60) takes the final
                    // 8 characters. The matched prefix is longer than 8 characters, so index
                    // cannot go negative.
                    val index = originalValue.length - 8
                    val areaCode = originalValue.substring(index, originalValue.length)
                    fetchAreaInfo(areaCode)
                }
                else {
                    // scanHandled stays true here, so scanning stays blocked until the dialog's
                    // retry button clears it.
                    showErrorDialog(errorMessage)
                }
            }
        })
        // The RemoteView gets onCreate here, and onStart and onResume when this activity is
        // already resumed (the camera agreed to later); the other lifecycle calls are forwarded
        // from this activity's onStart, onResume, onPause, onStop and onDestroy.
        remoteView?.onCreate(savedState)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            remoteView?.onStart()
            remoteView?.onResume()
        }

        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The scanner view fills the container, while the bounding box above is measured against
        // the full display metrics, not this container.
        scannerContainer?.addView(remoteView, params)
    }

    private fun startScanAnimation() {
        val density = resources.displayMetrics.density
        val scanTop = 0f
        // The line moves 240 dp, the side of the bounding box. At density 3 that is 0 to 720 px,
        // so halfway through a cycle it sits at 360 px.
        val scanBottom = (240 * density).toFloat()

        scanAnimator = ValueAnimator.ofFloat(0f, 1f)
        scanAnimator?.duration = Long.MAX_VALUE
        scanAnimator?.repeatMode = ValueAnimator.RESTART
        scanAnimator?.repeatCount = ValueAnimator.INFINITE
        // This 3000 ms replaces the duration set above and is the length of each restarting cycle.
        scanAnimator?.duration = 3000
        scanAnimator?.addUpdateListener { animator ->
            val value = animator.animatedValue as Float
            scanLine?.translationY = scanTop + value * (scanBottom - scanTop)
        }
        scanAnimator?.start()
    }

    /**
     * Used only in web view mode. The caller receives RESULT_OK with the scanned text under the
     * qrcode extra.
     */
    private fun returnScanResult(result: String) {
        val intent = Intent()
        intent.putExtra("qrcode", result)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The player releases itself when the sound ends. MediaPlayer.create can return null, and any
     * failure here is ignored so the scan is still handled.
     */
    private fun playBeep() {
        try {
            val mediaPlayer = MediaPlayer.create(this, R.raw.weixin_beep)
            mediaPlayer.setOnCompletionListener { it.release() }
            mediaPlayer.start()
        } catch (e: Exception) {
        }
    }

    /**
     * The left button closes the scanner. The right button re-enables scanning after 500 ms, so
     * results that arrive while the dialog is closing are still dropped.
     */
    private fun showErrorDialog(message: String) {
        val dialog = AgreementDialog(this)
        dialog.setTitle(message).setLeftText("返回").setRightText("再扫一次").setListener(object : AgreementDialog.ButtonListener {
            override fun onLeftClick() {
                finish()
                dialog.dismiss()
            }

            override fun onRightClick() {
                dialog.dismiss()
                postDelayed({ scanHandled = false }, 500)
            }
        }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Device was bound by manual input: pass the result on
        if (resultCode == 2001) {
            setResult(2001, intent)
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.mInputDeviceLayout -> {
                val intent = Intent(this, InputDeviceNoActivity::class.java)
                if (position >= 0) {
                    val bundle = Bundle()
                    bundle.putInt("position",position)
                    intent.putExtras(bundle)
                }
                // Request code 1001. A result code of 2001 coming back is handled in
                // onActivityResult.
                startActivityForResult(intent, 1001)
            }
        }
    }


    /**
     * Looks up the terminal by area code with the stored bearer token. The request is tagged with
     * this activity so onDestroy can cancel it.
     */
    private fun fetchAreaInfo(code: String) {
        showLoading(getString(R.string.loading))
        OkHttpUtils.get().url(API.GET_AREA_Code)
            .tag(this)
            .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
            .addParams("code", code)
            .build()
            .execute(object : StringCallback() {

                override fun onResponse(response: String, id: Int) {
                    try {
                        dismissLoading()
                        val bean = GsonHelper.parse(response, DeviceInfoBean::class.java)
                        if (bean.code == 0) {

                            // The terminal and region are stored in DeviceInfoManager before
                            // BindDeviceService is started.
                            DeviceInfoManager.getInstance().deviceInfoBean = bean.data.machine
                            DeviceInfoManager.getInstance().areaInfoBean = bean.data.region
                            DialogHelper.DialogBuilder(activity).setIcon(DialogHelper.ICON_SUCCESS).setMessage("完成").show()

                            val service = Intent(context, BindDeviceService::class.java)
                            startService(service)

                            // After one second, and only while the activity is still alive, a
                            // position of 0 or more posts PrintNowEvent, and any position other
                            // than -1 sets result 2001. The activity finishes either way.
                            postDelayed({
                                if (!isFinishing && !isDestroyed) {
                                    if (position >= 0) {
                                        EventBus.getDefault().post(PrintNowEvent(position))
                                    }
                                    if (position != -1) {
                                        val intent = Intent(this@ScannerActivity, MainActivity::class.java)
                                        setResult(2001, intent)
                                    }
                                    finish()
                                }
                            }, 1000)
                        } else if (bean.code == 401) {
                            logout();
                        } else if (!TextUtils.isEmpty(bean.msg)) {
                            showErrorDialog(bean.msg)
                        }
                    } catch (e: Exception) {
                        // A parse or data failure shows the exception text, and no retry dialog is
                        // offered, so scanning stays blocked.
                        DialogHelper.DialogBuilder(activity).setIcon(DialogHelper.ICON_ERROR).setMessage("连接错误" + e.message).show()
                    }
                }

                // Network failures go through the retry dialog, whose right button can re-enable
                // scanning.
                override fun onError(call: Call, e: Exception, id: Int) {
                    dismissLoading()
                    showErrorDialog(getString(R.string.network_error))
                }
            })
    }

    /**
     * Releases the scanner, cancels requests tagged with this activity and stops the endlessly
     * repeating animator before the base class tears down.
     */
    override fun onDestroy() {
        remoteView?.onDestroy()
        OkHttpUtils.getInstance().cancelTag(this)
        scanAnimator?.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes here directly, without setting a result of its own.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    /**
     * The scanner and animator follow the activity, paused here and resumed in onResume. Before
     * the permission is granted, both safe calls do nothing.
     */
    override fun onPause() {
        super.onPause()
        remoteView?.onPause()
        scanAnimator?.pause()
    }

    override fun onResume() {
        super.onResume()
        remoteView?.onResume()
        scanAnimator?.resume()
    }

    override fun onStart() {
        super.onStart()
        remoteView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        remoteView?.onStop()
    }

    companion object
}
