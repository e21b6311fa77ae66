/*
 * Runs a CameraX back-camera preview with three capture tabs and turns each shot into either an ID
 * card crop or a compressed image handed to ReceiveFileActivity. Setup starts the camera once
 * camera permission is granted, and otherwise asks for it with request code 10. When the provider
 * future completes, a Preview and an ImageCapture are bound to this activity's lifecycle. A tap
 * saves a timestamped JPEG into the avatar folder under the app's files, and the value of
 * captureMode at save time picks the next step. Tab selection sets that mode and shows or hides
 * the ID card border overlay.
 */
package com.fenvonix.fastprint.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.common.util.concurrent.ListenableFuture
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.Constant
import kotlinx.android.synthetic.main.activity_camera.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : BaseActivity() {
    private var avatarDir: File? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    /**
     * Null until the camera provider is ready and bound, so a tap before that takes no picture.
     */
    private var imageCapture: ImageCapture? = null
    private lateinit var cameraExecutor: ExecutorService


    private val tabTitles = arrayOf(" 身份证 ", "普通拍摄", "更多操作")

    /**
     * The mode runs from 1 to 3 while tab positions run from 0 to 2. The default position 1
     * therefore means mode 2.
     */
    private var captureMode = 2

    override fun initData() {
        // Selecting tab 1 fires the listener when one is attached, which sets mode 2 and hides the
        // border; the next line keeps mode 2 either way.
        tabLayout.getTabAt(1)?.select()
        captureMode = 2;
    }

    override fun initViews() {
        tabLayout.addTab(
            tabLayout.newTab().setText(
                tabTitles[0]
            )
        )
        tabLayout.addTab(
            tabLayout.newTab().setText(
                tabTitles[1]
            )
        )
        tabLayout.addTab(
            tabLayout.newTab().setText(
                tabTitles[2]
            )
        )


        // Tabs are matched by their text against tabTitles, so the titles must stay distinct; a
        // tab with any other text leaves the mode unchanged.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val text = tab?.text
                if (text == this@CameraActivity.tabTitles[0]) {
                    captureMode = 1
                    updateOverlay(captureMode)
                } else if (text == this@CameraActivity.tabTitles[1]) {
                    captureMode = 2
                    updateOverlay(captureMode)
                } else if (text == this@CameraActivity.tabTitles[2]) {
                    captureMode = 3
                    updateOverlay(captureMode)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        if (hasCameraPermission()) {
            startCamera()
        } else {
            // Request code 10 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, 10)
        }

        imgCamera.setOnClickListener { onCaptureClick(it) }

        avatarDir = getAvatarDir()
        // Created here and shut down in onDestroy; the capture callbacks run on the main executor
        // instead.
        cameraExecutor = Executors.newSingleThreadExecutor()

        tvBack.setOnClickListener { onBackClick(it) }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor
        cameraExecutor.shutdown()
    }


    private fun bindCameraUseCases(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
        activity: CameraActivity
    ) {
        // get() does not block here because it is called from the future's own completion listener
        // in startCamera.
        val cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(viewFinder.surfaceProvider)

        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetRotation(Surface.ROTATION_0)
            .build()

        try {
            // Unbinding first clears any use cases already bound before the new ones are attached;
            // binding to the activity ties the camera to its lifecycle.
            cameraProvider.unbindAll()

            cameraProvider.bindToLifecycle(
                activity,
                cameraSelector,
                preview,
                imageCapture
            )
        } catch (e: Exception) {
            Log.e("CameraXBasic", "Use case binding failed", e)
        }
    }


    private fun hasCameraPermission(): Boolean {
        // True only when every permission in CAMERA_PERMISSIONS is granted.
        return CAMERA_PERMISSIONS.all { permission: String ->
            ContextCompat.checkSelfPermission(
                baseContext,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denial closes the screen, since nothing here works without the camera.
        if (requestCode == 10) {
            if (hasCameraPermission()) {
                Log.e("test", "权限以获取")
                startCamera()
            } else {
                Toast.makeText(this, "用户未授予权限！", Toast.LENGTH_SHORT).show()
                finish()
            }
        }

    }

    /**
     * Only mode 1 shows the border, loading its drawable through Glide on each switch; modes 2 and
     * 3 hide it and other values change nothing.
     */
    private fun updateOverlay(mode: Int) {
        when (mode) {
            1 -> {
                imgIdCardBorder.visibility = View.VISIBLE
                Glide.with(this).load(R.drawable.border_idcard_layer)
                    .into(imgIdCardBorder)


            }

            2 -> {
                imgIdCardBorder.visibility = View.GONE
            }

            3 -> {
                imgIdCardBorder.visibility = View.GONE
            }
        }

    }

    //相机控制
    private fun onCaptureClick(view: View) {
        takePhoto()
    }

    private fun compressAndOpen(file: File) {
        try {

            // Luban leaves files at or under 500 KB as they are, and the filter keeps GIF or empty
            // paths from being compressed; onSuccess opens the resulting file as a file URI in
            // ReceiveFileActivity.
            Luban.with(activity).load(file).ignoreBy(500)
                .filter { path -> isNotGif(path) }.setCompressListener(object : OnCompressListener {
                    override fun onStart() {}

                    override fun onSuccess(index: Int, compressFile: File?) {

                        val intent = Intent(
                            this@CameraActivity,
                            ReceiveFileActivity::class.java
                        )
                        intent.data = Uri.fromFile(compressFile)
                        startActivity(intent)
                    }

                    override fun onError(index: Int, e: Throwable?) {
                        (e as java.lang.Throwable?)?.printStackTrace() // the stdlib extension fails the module check of this build (Kotlin 1.7, JDK 17)
                    }
                }).launch()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun isNotGif(path: String?): Boolean {
        // Null or empty paths give false; the check ignores case, so photo.GIF also gives false.
        return if (TextUtils.isEmpty(path)) {
            false
        } else {
            !path!!.lowercase(Locale.ROOT).endsWith(".gif")
        }
    }

    /**
     * 裁剪证件包含 姓名以及身份证号码
     *
     * @param file
     */
    private fun cropIdCardPhoto(file: File): String {
        // The box is 0.7777778 of the photo's height tall and 1.5833333 times that wide, centred,
        // with offsets truncated by toInt: a 4000x3000 photo gives about 3694x2333 starting at
        // (152, 333). createBitmap needs the box inside the image, so the photo must be at least
        // about 1.23 times as wide as tall; a 3000x4000 shot gives a left edge near -962 and
        // createBitmap throws.
        val origin = BitmapFactory.decodeFile(file.absolutePath)
        //裁剪缩小 -
        val width = origin.width //画面宽度
        val height = origin.height.toFloat() // 画面高度

        val cropHeight = 0.7777778f * height // 高度
        val cropWidth = cropHeight * 1.5833333333333333 // 证件宽度


        val left = (width - cropWidth) / 2 // 左边起点
        val top = (height - cropHeight) / 2
        val newBitmap = Bitmap.createBitmap(origin, left.toInt(), top.toInt(), cropWidth.toInt(), cropHeight.toInt())


        val saveDir = File(activity.filesDir, Constant.AVATAR)
        if (!saveDir.exists()) {
            saveDir.mkdirs()
        }
        // Saved as a quality-100 JPEG named Front_ plus the millisecond time, beside the raw
        // captures; the raw file is kept.
        val originSaveFile = File(saveDir, File.separator + "Front_" + System.currentTimeMillis() + ".jpg")
        val outImgStream = BufferedOutputStream(FileOutputStream(originSaveFile))
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outImgStream)
        outImgStream.flush()
        outImgStream.close()
        newBitmap.recycle()



        return originSaveFile.absolutePath
    }

    fun getAvatarDir(): File {
        // Created on demand under the app's internal files folder, so each call recreates it if it
        // was removed.
        val file = File(activity.filesDir, Constant.AVATAR)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    private fun startCamera() {
        // The listener runs on the main thread once the provider is ready, then binds the use
        // cases.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({

            bindCameraUseCases(cameraProviderFuture, this)
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Does nothing while imageCapture is null. Callbacks run on the main executor, so onImageSaved
     * reads captureMode as it stands when saving ends, not at the tap; mode 1 crops and any other
     * mode compresses and opens the photo.
     */
    private fun takePhoto() {
        // Create time-stamped output file to hold the image
        val photoFile = File(getAvatarDir(), File.separator + System.currentTimeMillis() + ".jpg")

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture?.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.i("test", "Photo capture failed: ${exc.message}", exc)
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    if (captureMode == 1) {
                        cropIdCardPhoto(photoFile)
                    } else {
                        compressAndOpen(photoFile)
                    }


                }
            })
    }


    private fun onBackClick(v: View) {
        finish()
    }

    companion object {
        /**
         * Checked together by hasCameraPermission and requested as one batch.
         */
        val CAMERA_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA
        )
    }
}
