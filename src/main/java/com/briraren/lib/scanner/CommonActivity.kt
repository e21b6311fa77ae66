/*
 * Barcode scanning activity that reads a decode mode from the launching intent, sizes the camera
 * SurfaceView to cover the screen, and wires the back and gallery-pick buttons. The camera opens
 * once the surface exists, either from PreviewCallback on first creation or directly in onResume
 * when the surface is already ready, and a DecodeThread is then built from the camera manager and
 * decode mode. onPause tears both down. A picked gallery image is decoded by one of three Scan Kit
 * paths chosen by decodeMode 333, 444 or 555, and a non-empty result goes back to the caller as a
 * "scanResult" extra with RESULT_OK before the activity finishes.
 */
package com.briraren.lib.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import camera.CameraManager2
import camera.DecodeThread
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsScan
import com.huawei.hms.ml.scan.HmsScanAnalyzer
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions
import com.huawei.hms.mlsdk.common.MLFrame
import java.io.IOException

class CommonActivity : Activity() {
    /**
     * Assigned only in onCreate, and readable from outside through the public getter.
     */
    var resultView: ScanResultView? = null
        private set

    var backImageView: ImageView? = null
    var pickImageButton: ImageView? = null
    var arsImageView: ImageView? = null
    var tipTextView: TextView? = null
    var surfaceHolder: SurfaceHolder? = null
    private var cameraManager: CameraManager2? = null
    private var previewCallback: PreviewCallback? = null
    private var decodeThread: DecodeThread? = null
    /**
     * The fallback when the intent has no "decode_mode"; with it, gallery picks decode nothing and
     * the tip UI stays unchanged.
     */
    private val noDecodeMode = -1
    private var decodeMode = noDecodeMode
    /**
     * True from surfaceCreated until surfaceDestroyed; onResume and onPause use it to choose
     * between opening the camera directly and (un)registering the holder callback.
     */
    var surfaceReady = false

    /**
     * 摄像头预览界面回调
     */
    internal inner class PreviewCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            // The guard stops the camera being opened twice when the surface is already marked
            // ready.
            if (!surfaceReady) {
                surfaceReady = true
                startCamera()
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // Clearing the flag makes the next onResume register the callback again instead of
            // opening the camera straight away.
            surfaceReady = false
        }
    }

    /**
     * 调整摄像头预览界面的尺寸
     *
     * @param surfaceView
     */
    private fun adjustPreviewSize(surfaceView: SurfaceView) {
        //设计的标准尺寸是1080*1920
        val SIZE_BASE_WIDTH = 1080f
        val SIZE_BASE_HEIGHT = 1920f
        // The cast requires the SurfaceView's layout parent to be a FrameLayout, otherwise it
        // throws ClassCastException.
        val layoutParams = surfaceView.layoutParams as FrameLayout.LayoutParams
        if (getSystemService(Context.WINDOW_SERVICE) != null) {
            //使用getRealSize获取真实的屏幕尺寸
            val display = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val point = Point()
            display.getRealSize(point)
            val width = point.x.toFloat()
            val height = point.y.toFloat()
            //按照1080*1920的尺寸向真实尺寸等比放大，放大比例较大的一边铺满屏幕
            val widthRatio = width / SIZE_BASE_WIDTH
            val heightRatio = height / SIZE_BASE_HEIGHT
            // The axis with the larger ratio fills the screen and the other axis overflows. For
            // example, on 1200x1920 widthRatio is about 1.111 and heightRatio is 1.0, so the
            // height becomes 2133 and the top margin is -106. On 1080x2400 the else branch gives a
            // width of 1350 and a left margin of -135.
            if (widthRatio > heightRatio) {
                //整个View的高结合放大比例计算显示尺寸
                val HEIGHT_VIEW = (SIZE_BASE_HEIGHT * widthRatio).toInt()
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
                layoutParams.height = HEIGHT_VIEW
                //超出屏幕的部分用负边距居中
                val MARGIN_VIEW = (-(HEIGHT_VIEW - height) / 2).toInt()
                // The margin is applied only when negative; when the ratios are equal the overflow
                // is 0 and the layout's own margin is kept.
                if (MARGIN_VIEW < 0) {
                    layoutParams.topMargin = MARGIN_VIEW
                }
            } else {
                //整个View的宽结合放大比例计算显示尺寸
                val WIDTH_VIEW = (SIZE_BASE_WIDTH * heightRatio).toInt()
                layoutParams.width = WIDTH_VIEW
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT
                //超出屏幕的部分用负边距居中
                val MARGIN_VIEW = (-(WIDTH_VIEW - width) / 2).toInt()
                if (MARGIN_VIEW < 0) {
                    layoutParams.leftMargin = MARGIN_VIEW
                }
            }
        }
    }

    /**
     * @param bitmap
     * @param modeType Set the detection type of the barcode, the detection type can be
     * HmsScan.QRCODE_SCAN_TYPE and HmsScan.DATAMATRIX_SCAN_TYPE or HmsScan.ALL_SCAN_TYPE.
     */
    fun decodeBitmap(bitmap: Bitmap?, modeType: Int) {

        // 原图识别
        val options = HmsScanAnalyzerOptions.Creator()
            .setHmsScanTypes(modeType)
            .setPhotoMode(true)
            .create()

        // A null or empty result, a null first entry, or an empty first value returns silently and
        // leaves the activity open.
        val result = ScanUtil.decodeWithBitmap(this, bitmap, options)
        if (result == null || result.isEmpty() || result[0] == null) return
        if (TextUtils.isEmpty(result[0].originalValue)) return
        Toast.makeText(this, "扫码结果：$result", Toast.LENGTH_SHORT).show()
        Log.d("test", "扫码结果：$result")
        val intent = Intent()
        // The whole result array is returned, not just the first entry that was checked.
        intent.putExtra("scanResult", result)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * The result arrives later in the success listener, so the activity finishes only then; a
     * failure is only logged and the scanner stays open.
     */
    fun analyzeAsync(bitmap: Bitmap?) {
        val frame = MLFrame.fromBitmap(bitmap)
        val analyzer = HmsScanAnalyzer.Creator(this).setHmsScanTypes(0).create()
        // The listeners are attached to the returned task after the analysis has been started.
        val result = analyzer.analyzInAsyn(frame)
        result.addOnSuccessListener { scanResults ->
            if (scanResults == null || scanResults.size <= 0 || scanResults[0] == null) return@addOnSuccessListener
            if (TextUtils.isEmpty(scanResults[0].originalValue)) return@addOnSuccessListener
            val intent = Intent()
            intent.putExtra("scanResult", scanResults.toTypedArray<HmsScan>())
            setResult(RESULT_OK, intent)
            finish()
        }
            .addOnFailureListener { e ->
                // Detection failure.
                Log.w(TAG, e)
            }
    }

    fun analyzeSync(bitmap: Bitmap?) {
        val frame = MLFrame.fromBitmap(bitmap)
        val analyzer = HmsScanAnalyzer.Creator(this).setHmsScanTypes(0).create()
        // This is the blocking variant: the results come back as a SparseArray and are checked on
        // the calling thread.
        val hmsScans = analyzer.analyseFrame(frame)
        if (hmsScans == null || hmsScans.size() <= 0 || hmsScans.valueAt(0) == null) return
        if (TextUtils.isEmpty(hmsScans.valueAt(0).originalValue)) return
        // Copies the values in index order into a plain array, so the extra has the same array
        // shape as the other decode paths.
        val result = arrayOfNulls<HmsScan>(hmsScans.size())
        for (i in 0 until hmsScans.size()) {
            result[i] = hmsScans.valueAt(i)
        }
        val intent = Intent()
        intent.putExtra("scanResult", result)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 相机预览启动
     */
    private fun startCamera() {
        try {
            // cameraManager is assigned in onCreate, so it is non-null whenever this runs from
            // onResume or a surface callback.
            cameraManager!!.open(surfaceHolder)
            // onPause nulls the thread, so each resume cycle builds exactly one new DecodeThread
            // here.
            if (decodeThread == null) {
                decodeThread = DecodeThread(this, cameraManager!!, decodeMode)
            }
        } catch (ioe: IOException) {
            // A failure to open the camera is only logged; the activity stays on screen without a
            // preview.
            Log.w(TAG, ioe)
        }
    }

    /**
     * 获取相册中的图片数据通过调用 MediaStore.Images.Media.getBitmap(this.getContentResolver(),
     * image_uri) ，可以获取到 bitmap 数据，然后送进函数中进行识别。
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful returns that carry data and come from the gallery pick request are
        // handled.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == REQUEST_CODE_PHOTO) {
                try {
                    // Any mode other than 333, 444 or 555 ignores the picked image.
                    if (decodeMode == 333) {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                        decodeBitmap(bitmap, 0)
                    } else if (decodeMode == 444) {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                        analyzeSync(bitmap)
                    } else if (decodeMode == 555) {
                        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
                        analyzeAsync(bitmap)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message ?: e.toString())
                }
            }
        }
    }

    override fun onBackPressed() {
        // Modes 444 and 555 explicitly report RESULT_CANCELED before finishing; other modes just
        // finish.
        if (decodeMode == 555 || decodeMode == 444) {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_common)
        decodeMode = intent.getIntExtra("decode_mode", noDecodeMode)
        arsImageView = findViewById(R.id.scan_ars)
        tipTextView = findViewById(R.id.scan_tip)
        // In modes 444 and 555 the ars image is hidden and the tip is replaced, then faded out
        // over 3000 ms.
        if (decodeMode == 555 || decodeMode == 444) {
            if (arsImageView != null) {
                arsImageView!!.visibility = View.INVISIBLE
            }
            if (tipTextView != null) {
                tipTextView!!.text = "Scan results will show on screen"
            }
            val animation: Animation = AlphaAnimation(1f, 0f)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    if (tipTextView != null) {
                        // An AlphaAnimation without fillAfter snaps back to full opacity, so the
                        // view is set to GONE at the end to keep it hidden.
                        tipTextView!!.visibility = View.GONE
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {}
            })
            animation.duration = 3000
            if (tipTextView != null) {
                tipTextView!!.startAnimation(animation)
            }
        }
        // Both objects must exist before onResume and onPause, which dereference them with !!.
        cameraManager = CameraManager2()
        previewCallback = PreviewCallback()
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)!!
        //调整SurfaceView尺寸
        adjustPreviewSize(surfaceView)
        surfaceHolder = surfaceView.holder
        // Starting as not ready makes the first onResume register previewCallback rather than open
        // the camera on a surface that does not exist yet.
        surfaceReady = false
        bindBackButton()
        bindPickButton()
        resultView = findViewById<ScanResultView?>(R.id.scan_result_view)
    }

    override fun onPause() {
        // The thread is quit and dropped so that startCamera builds a fresh one after the next
        // resume.
        if (decodeThread != null) {
            decodeThread?.quit()
            decodeThread = null
        }
        cameraManager!!.close()
        // While the surface is still alive the callback stays registered, and onResume then opens
        // the camera directly without adding the callback a second time.
        if (!surfaceReady) {
            surfaceHolder!!.removeCallback(previewCallback)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A ready surface means surfaceCreated will not fire again, so the camera has to be opened
        // here.
        if (surfaceReady) {
            startCamera()
        } else {
            surfaceHolder!!.addCallback(previewCallback)
        }
    }

    private fun bindBackButton() {
        backImageView = findViewById(R.id.back_img)
        if (backImageView != null) backImageView!!.setOnClickListener {
            // Same result handling as onBackPressed.
            if (decodeMode == 555 || decodeMode == 444) {
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        }
    }

    /**
     * 点击后打开系统相册选取图片
     */
    private fun bindPickButton() {
        pickImageButton = findViewById(R.id.img_btn)
        if (pickImageButton != null) pickImageButton!!.setOnClickListener {
            // The picked image comes back through onActivityResult under REQUEST_CODE_PHOTO.
            val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            startActivityForResult(intent, REQUEST_CODE_PHOTO)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        private const val TAG = "commonActivity"
        /**
         * onActivityResult matches this code to recognize gallery results.
         */
        private const val REQUEST_CODE_PHOTO = 0X1113
    }
}
