/*
 * Lets the user report a print fault for one print record: it shows the record, lets them choose
 * one of four fault types and up to three photos, then sends the report. initData reads the record
 * from the intent, and initViews wires the clicks. Picker results arrive in onMultiSelected, which
 * appends to imagePaths and redraws the three image slots; removeImage drops a path and redraws.
 * submit uploads every image in parallel, waits for all of them, then posts the report with the
 * collected image ids. A successful report clears the stored device binding and closes the screen.
 */
package com.fenvonix.fastprint.ui.activity

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import dialog.ChoiceCallback
import dialog.ChoiceDialog
import dialog.ChoiceDialogBuilder
import dialog.DialogHelper
import com.bumptech.glide.Glide
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.API
import com.fenvonix.fastprint.bean.constant.Constant
import com.fenvonix.fastprint.bean.message.BindDeviceEvent
import com.fenvonix.fastprint.bean.response.BaseStringBean
import com.fenvonix.fastprint.bean.response.ImageReportBean
import com.fenvonix.fastprint.bean.response.PrintedBean
import com.fenvonix.fastprint.manager.DeviceInfoManager
import com.fenvonix.fastprint.manager.TokenManager
import com.fenvonix.fastprint.widget.toolbar.MyToolbar
import com.fenvonix.lib_base.gson.GsonHelper
import com.zhy.http.okhttp.OkHttpUtils
import app.file.FileTypeChecker
import app.file.MediaPicker
import app.util.SpUtils
import click.ClickDispatcher
import org.greenrobot.eventbus.EventBus
import toast.ToastUtils
import listener.ToolbarClickListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Collections

class FaultReporteActivity : BaseActivity(), MediaPicker.MultiSelectCallback {
    /**
     * Read from the intent extra "object_bean"; its id is sent as printLogId with every upload and
     * with the report.
     */
    var record: PrintedBean.DataBean.RecordsBean? = null
    /**
     * Local paths of the chosen images in slot order: index 0 shows in slot 1, and so on. The
     * picker is only ever asked for the room left, so the list stays at three or fewer.
     */
    var imagePaths = mutableListOf<String>()
    // Uploads add to it from parallel coroutines, so every access is synchronized.
    var imageIds: MutableList<String> = Collections.synchronizedList(mutableListOf<String>())

    /**
     * Ranges from 1 to 4 and is set only by selectFaultType; it starts at 1 to match the button
     * that initViews highlights.
     */
    private var faultType: Int = 1
    /**
     * faultType is 1 to 4 and indexes this array as faultType - 1. The chosen text is sent
     * as the report's "result".
     */
    private val faultDescriptions = arrayOf("一张都没有打印出来","出了一部分，但没出完","打印花，内容无法看清","装订机故障，无法装订")


    override fun getLayoutId(): Int {
        return R.layout.activity_fault_report
    }

    override fun initData() {
        // When there are no extras, record stays null and the views keep their layout text.
        intent.extras?.let { it ->
            record = it.getSerializable("object_bean") as PrintedBean.DataBean.RecordsBean
            findViewById<TextView>(R.id.mTvFileName).text = record?.fileName
            record?.let {
                /**
                 * Builds the summary from the record, e.g. ruleName "A4", pages 1 to 3 of 10 gives
                 * "A4  1-3页  共10页".
                 */
                findViewById<TextView>(R.id.mTvPrintType).text =
                    it.ruleName + "  " + it.startPage + "-" + it.endPage + "页  " + "共" + it.filePage + "页"
                findViewById<ImageView>(R.id.mImgFileType).setImageResource(
                    FileTypeChecker.getFileTypeIcon(
                        it.fileType
                    )
                )
            }
        }
    }

    override fun initViews() {
        findViewById<MyToolbar>(R.id.mToolbar)
            .resetLeftIcon()
            .setTitle("故障上报")
            .setDefaultBarColor()
            .setListener(object : ToolbarClickListener() {
                override fun onLeftClick() {
                    super.onLeftClick()
                    finish()
                }
            })

        // Highlights the first button so the screen agrees with the default faultType.
        selectFaultType(1)

        findViewById<TextView>(R.id.mTvResource1).setOnClickListener { selectFaultType(1) }
        findViewById<TextView>(R.id.mTvResource2).setOnClickListener { selectFaultType(2) }
        findViewById<TextView>(R.id.mTvResource3).setOnClickListener { selectFaultType(3) }
        findViewById<TextView>(R.id.mTvResource4).setOnClickListener { selectFaultType(4) }

        findViewById<FrameLayout>(R.id.mFlChoseImage).setOnClickListener {
            if (imagePaths.size < 3) {
                // Asks only for the free slots, e.g. with one image already chosen the picker
                // allows two more.
                showImagePicker(3 - imagePaths.size)
            }
        }

        findViewById<ImageView>(R.id.mImgDelete1).setOnClickListener { removeImage(1) } // 删除第一张图片
        findViewById<ImageView>(R.id.mImgDelete2).setOnClickListener { removeImage(2) } // 删除第二张图片
        findViewById<ImageView>(R.id.mImgDelete3).setOnClickListener { removeImage(3) } // 删除第三张图片

        findViewById<AppCompatButton>(R.id.mBtnSubmit).setOnClickListener {
            // A report needs at least one image unless the first fault type (nothing printed at
            // all) is chosen; that type is recognised by comparing its description text.
            if (imagePaths.isNotEmpty() && imagePaths.size >= 1) {
                submit()
            } else {
                if (faultDescriptions[faultType - 1] == "一张都没有打印出来"){
                    submit()
                }else{
                    ToastUtils.showToast("请上传故障图片")
                }
            }
        }

    }

    // 删除图片方法
    private fun removeImage(position: Int) {
        // 删除 imagePaths 中的对应图片（根据位置）
        when (imagePaths.size) {
            // With fewer images than slots, the index is clamped: with one image any delete button
            // removes it, and with two, buttons 2 and 3 both remove the second.
            0 -> return // 没有图片时不做任何处理
            1 -> imagePaths.removeAt(0) // 删除第一张
            2 -> {
                if (position == 1) {
                    imagePaths.removeAt(0) // 删除第一张
                } else {
                    imagePaths.removeAt(1) // 删除第二张
                }
            }
            // Only when all three slots are full does the button position map directly to the list
            // index.
            3 -> imagePaths.removeAt(position - 1) // 删除对应位置的图片
        }
        // 更新 UI 布局（根据 imagePaths 中的图片数量调整布局）
        when (imagePaths.size) {
            // After a removal the list holds at most two paths, so no branch for three is needed;
            // empty slots are hidden here because onMultiSelected only shows slots.
            0 -> {
                findViewById<FrameLayout>(R.id.mFlImgContainer1).visibility = View.GONE
                findViewById<FrameLayout>(R.id.mFlImgContainer2).visibility = View.GONE
                findViewById<FrameLayout>(R.id.mFlImgContainer3).visibility = View.GONE
            }
            1 -> {
                findViewById<FrameLayout>(R.id.mFlImgContainer1).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mFlImgContainer2).visibility = View.GONE
                findViewById<FrameLayout>(R.id.mFlImgContainer3).visibility = View.GONE
            }
            2 -> {
                findViewById<FrameLayout>(R.id.mFlImgContainer1).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mFlImgContainer2).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.mFlImgContainer3).visibility = View.GONE
            }
        }

        // 如果图片数量小于 3，显示选择图片按钮，否则隐藏
        if (imagePaths.size < 3) {
            findViewById<FrameLayout>(R.id.mFlChoseImage).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(R.id.mFlChoseImage).visibility = View.GONE
        }
        // The remaining paths moved forward, so the shown slots are loaded again from the list.
        onMultiSelected(false, null)
    }


    /**
     * Also called by removeImage with (false, null) just to redraw, in which case nothing is
     * added. It only makes slots visible and reloads them, and never hides a slot.
     */
    override fun onMultiSelected(success: Boolean, paths: List<String>?) {
        if (success && paths != null && !paths.isEmpty()) {
            imagePaths.addAll(paths)
        }

        //图片数量达到3张时隐藏选择图片的框框
        if (imagePaths.size >= 3) {
            findViewById<FrameLayout>(R.id.mFlChoseImage).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.mFlChoseImage).visibility = View.VISIBLE
        }

        for ((index, value) in imagePaths.withIndex()) {
            Log.d("test", "地址${index}=${value}")
            when (index) {
                0 -> {
                    findViewById<FrameLayout>(R.id.mFlImgContainer1).visibility = View.VISIBLE
                    Glide.with(this).load(imagePaths[0])
                        .into(findViewById(R.id.mImg1))
                }

                1 -> {
                    findViewById<FrameLayout>(R.id.mFlImgContainer2).visibility = View.VISIBLE
                    Glide.with(this).load(imagePaths[1])
                        .into(findViewById(R.id.mImg2))
                }

                2 -> {
                    findViewById<FrameLayout>(R.id.mFlImgContainer3).visibility = View.VISIBLE
                    Glide.with(this).load(imagePaths[2])
                        .into(findViewById(R.id.mImg3))
                }
            }
        }


    }

    /**
     * Routes clicks on views that use this activity as their listener through ClickDispatcher; the
     * buttons in initViews have their own listeners.
     */
    override fun onClick(view: View) {
        ClickDispatcher.dispatch(this, view)
    }

    /**
     * Marks only the chosen button as selected, with white text, and turns the other buttons' text
     * black. The stored type later picks the "result" text on submit.
     */
    private fun selectFaultType(type: Int) {
        findViewById<TextView>(R.id.mTvResource1).isSelected = type == 1
        findViewById<TextView>(R.id.mTvResource2).isSelected = type == 2
        findViewById<TextView>(R.id.mTvResource3).isSelected = type == 3
        findViewById<TextView>(R.id.mTvResource4).isSelected = type == 4
        findViewById<TextView>(R.id.mTvResource1)
            .setTextColor(if (type == 1) Color.WHITE else Color.BLACK)
        findViewById<TextView>(R.id.mTvResource2)
            .setTextColor(if (type == 2) Color.WHITE else Color.BLACK)
        findViewById<TextView>(R.id.mTvResource3)
            .setTextColor(if (type == 3) Color.WHITE else Color.BLACK)
        findViewById<TextView>(R.id.mTvResource4)
            .setTextColor(if (type == 4) Color.WHITE else Color.BLACK)
        faultType = type
    }


    private fun showImagePicker(maxCount: Int) {
        // Offers album or camera in a choice dialog. Both pickers get maxCount and report back to
        // onMultiSelected, because this activity is passed as the callback.
        ChoiceDialogBuilder(getContext())
            .setItems("相册","相机")
            .setCallback(object : ChoiceCallback<String> {
                override fun onItemSelected(dialog: ChoiceDialog, position: Int, text: String) {
                    val context = getContext()
                    // Without a context no directory can be made, so the choice is dropped.
                    if (context == null) {
                        return
                    }
                    // Ensures a directory named Constant.AVATAR exists under filesDir before the
                    // picker opens.
                    val file = File(context.filesDir, Constant.AVATAR)
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    if (position == 0) {
                        //相册
                        MediaPicker.pickImages(
                            this@FaultReporteActivity,
                            this@FaultReporteActivity,
                            true,
                            maxCount,
                            false,
                            30
                        )
                    } else {
                        //相机
                        MediaPicker.captureImages(
                            this@FaultReporteActivity,
                            this@FaultReporteActivity,
                            true,
                            maxCount,
                            false,
                            30
                        )
                    }

                }

                override fun onCancel(dialog: ChoiceDialog) {
                }
            })
            .show()
    }

    /**
     * The loading spinner shown here is dismissed only by submitReport's result handling or by
     * showFailure.
     */
    fun submit() {
        showLoading(getString(R.string.uploading))
        // An upload or the report that throws (no network, a timeout) lifts the spinner and tells
        // the user, instead of ending the app.
        val onFailure = CoroutineExceptionHandler { _, _ -> showFailure() }
        // Runs on the IO dispatcher, because both the uploads and the report use blocking execute
        // calls.
        lifecycleScope.launch(Dispatchers.IO + onFailure) {
            if (imagePaths.isNotEmpty() && imagePaths.size > 0) {
                // coroutineScope returns only after every child upload has finished, so
                // submitReport sees all the ids.
                coroutineScope {
                    // Cleared first so that a repeated submit does not resend ids from an earlier
                    // attempt.
                    imageIds.clear()
                    imagePaths.forEach { it ->
                        launch(Dispatchers.IO) {
                            // Ids are added as each upload finishes, so their order follows
                            // completion and not slot order.
                            uploadImage(File(it))
                        }
                    }
                }
            }

            withContext(Dispatchers.IO) {
                submitReport()
            }

        }
    }

    /**
     * Posts one file along with the record's id. The returned id is kept only when the body's code
     * is 0. A non-success HTTP status is only logged, so that image's id is left out and the
     * report is still sent.
     */
    private suspend fun uploadImage(file: File) {
        val response = withContext(Dispatchers.IO) {
            OkHttpUtils
                .post()
                .url(API.IMAGE_REPORT)
                .addFile("file", file.name, file)
                .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
                .addParams("printLogId", record?.id.toString())
                .build()
                .execute()
        }

        if (response.isSuccessful) {
            response.body?.string()?.let {
                val bean = GsonHelper.parse(it, ImageReportBean::class.java)
                if (bean.code == 0) {
                    val id = bean.data.id
                    imageIds.add(id.toString())
                }
            }
        } else {
            Log.d("test", "上传失败")
        }
    }

    /**
     * Runs on an IO thread inside submit, after all uploads have finished. It makes a blocking
     * request, then moves to the main thread to update the UI.
     */
    private fun submitReport() {
        var imageIdsStr = StringBuilder()
        // Joins the ids with commas, e.g. ["12", "15"] becomes "12,15"; with no ids an empty
        // string is sent.
        if (imageIds.isNotEmpty() && imageIds.size > 0) {
            for ((index, value) in imageIds.withIndex()) {
                imageIdsStr.append(imageIds[index])
                if (index < imageIds.size - 1) {
                    imageIdsStr.append(",")
                }
            }
        }
        val response = OkHttpUtils
            .post()
            .url(API.REPORT_ERROR)
            .addHeader("Authorization", TokenManager.getInstance().bearerToKen)
            .addParams("imgIds", imageIdsStr.toString())
            .addParams("printLogId", record?.id.toString())
            .addParams("remark", findViewById<EditText>(R.id.mEtContent).text.toString().ifEmpty { "" })
            .addParams("result", faultDescriptions[faultType - 1])
            .build()
            .execute()

        if (response.isSuccessful) {
            response.body?.string()?.let {
                val bean = GsonHelper.parse(it, BaseStringBean::class.java)
                // The response is parsed on the IO thread, but dialogs, toasts and finish must run
                // on the main thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    dismissLoading()
                    if (bean.code == 0) {
                        DialogHelper.DialogBuilder(this@FaultReporteActivity)
                            .setIcon(DialogHelper.ICON_SUCCESS)
                            .setCancelable(false)
                            .setMessage("故障上报成功")
                            .show()
                        // 上报完成后清除绑定状态
                        SpUtils.getDefault().putLong("bind_device_time", 0L)
                        // A successful report resets the stored bind time to 0, clears the cached
                        // device info and posts a BindDeviceEvent for other subscribers. The
                        // success dialog cannot be dismissed by the user, and the activity closes
                        // after 1000 ms.
                        DeviceInfoManager.getInstance().deviceInfoBean = null
                        EventBus.getDefault().post(BindDeviceEvent(4642))
                        postDelayed({
                            finish()
                        }, 1000)
                    } else {
                        // A non-zero code shows the server's message and keeps the screen open, so
                        // the user can submit again.
                        ToastUtils.showToast(bean.msg)
                    }
                }
            }
        } else {
            // A non-success HTTP status for the report gets the same handling as a thrown
            // exception.
            showFailure()
        }
    }

    /** Lifts the spinner and tells the user that the report did not get through. */
    private fun showFailure() {
        // Switches to the main thread, because callers include the IO-thread report path and the
        // exception handler.
        lifecycleScope.launch(Dispatchers.Main) {
            dismissLoading()
            ToastUtils.showToast(getString(R.string.network_error_message))
        }
    }

}
