/*
 * Previews one remote file as a PDF or an image, using details from the intent extras. initViews
 * reads the extras and shows the matching viewer. initData then calls loadFile, which reuses a
 * copy under filesDir when its size matches and otherwise downloads the file with the bearer
 * token. Both routes end in showFile. loadFile reads the lateinit fields, so initViews must run
 * first.
 */
package com.fenvonix.fastprint.ui.activity

import android.text.TextUtils
import android.util.Log
import android.view.View
import click.ClickDispatcher
import com.bumptech.glide.Glide
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import com.fenvonix.fastprint.bean.constant.Constant
import com.fenvonix.fastprint.manager.TokenManager
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import app.file.FileTypeChecker
import android.widget.ProgressBar
import com.fenvonix.fastprint.widget.toolbar.MyToolbar
import com.github.barteksc.pdfviewer.PDFView
import com.luck.picture.lib.photoview.PhotoView
import okhttp3.Call
import toast.ToastUtils
import listener.ToolbarClickListener
import app.util.FileSize
import java.io.File

class OnlyPreviewActivity : BaseActivity() {
    /**
     * Each of these getters calls findViewById on every access and throws if the id is missing
     * from the layout.
     */
    private val mToolbar: MyToolbar get() = findViewById<MyToolbar>(R.id.mToolbar)!!
    private val mPdfView: PDFView get() = findViewById<PDFView>(R.id.mPdfView)!!
    private val mPhotoView: PhotoView get() = findViewById<PhotoView>(R.id.mPhotoView)!!
    private val progressView: ProgressBar get() = findViewById<ProgressBar>(R.id.progressView)!!
    lateinit var mFileUrl: String
    lateinit var mFileName: String
    var filePage: Int = 0
    var fileStorageId: Int = 0
    var fileSize: Long = 0L
    lateinit var mFileType: String

    override fun initViews() {
        mFileUrl = intent.extras?.getString("file_url").toString()
        mFileName = intent.extras?.getString("file_name").toString()
        filePage = intent.extras?.getInt("file_page")?:0
        mFileType = intent.extras?.getString("file_type").toString()
        fileStorageId = intent.extras?.getInt("file_storage_id")?:0
        fileSize = intent.extras?.getLong("long_size")?:0L
        // If the type, URL or name is empty, no viewer is made visible and the toolbar is left
        // unset; loadFile repeats the check and shows a toast.
        if (TextUtils.isEmpty(mFileType) || TextUtils.isEmpty(mFileUrl) || TextUtils.isEmpty(mFileName)) {
            return
        }
        Log.d("test","mFileUrl=${mFileUrl}\n" +
                "mFileName=${mFileName}\n" +
                "mFilePage=${filePage}\n" +
                "mFileStorageId=${fileStorageId}\n" +
                "mFileType=${mFileType}\n")
        if(!FileTypeChecker.isImage(mFileType)){
            mPdfView.visibility = View.VISIBLE
        }else{
            mPhotoView.visibility = View.VISIBLE
        }
        // The page count shown here is the intent's value; for PDFs, showFile replaces it with the
        // count PDFView reports.
        mToolbar.resetLeftIcon().setTitle(mFileName).setRightText("共${filePage}页").setDefaultBarColor().setListener(object : ToolbarClickListener(){
            override fun onLeftClick() {
                finish()
            }
        })
    }

    private fun loadFile() {
        try {
            if (TextUtils.isEmpty(mFileType) || TextUtils.isEmpty(mFileUrl) || TextUtils.isEmpty(mFileName)) {
                ToastUtils.show("数据异常，请在个人中心->建议反馈提交异常说明！")
                return
            }
            if (!TextUtils.isEmpty(mFileUrl)) {
                // Every file, image or PDF, is cached as "<fileStorageId>.pdf" in this folder, so
                // id 42 gives "42.pdf". Paths are joined by plain concatenation, so the listing
                // and the lookups share the same prefix.
                var pdfFolderName = Constant.PDF_FOLDER
                var pdfFolder = File(filesDir.toString() + pdfFolderName)
                var pdfFileList = pdfFolder.list()
                if(pdfFileList != null && pdfFileList.isNotEmpty() && pdfFileList.toList().contains(fileStorageId.toString() + ".pdf")){
                    //检查该pdf文件是否存在并完整
                    progressView.visibility = View.GONE
                    // A listed copy is reused only if it exists and FileSize.getPathSize(..., 1)
                    // equals fileSize. On a mismatch the progress bar, hidden just above, is shown
                    // again and the file is downloaded afresh.
                    if(File(filesDir.toString() + pdfFolderName + fileStorageId + ".pdf").exists() &&fileSize == FileSize.getPathSize(File(filesDir.toString() + pdfFolderName + fileStorageId + ".pdf").absolutePath,1).toLong()){
                        showFile(File(filesDir.toString() + pdfFolderName + fileStorageId + ".pdf"))
                        return
                    }
                }
                Log.d("fileUrl", "下载的文件：" + mFileUrl)
                progressView.visibility = View.VISIBLE
                OkHttpUtils.get().url(mFileUrl).addHeader(
                        "Authorization",
                        TokenManager.getInstance().bearerToKen
                ).build().execute(object : FileCallBack(filesDir.toString() + pdfFolderName, fileStorageId.toString() + ".pdf") {
                    override fun inProgress(progress: Float, total: Long, id: Int) {
                        super.inProgress(progress, total, id)
                        // Progress arrives as a fraction, so 0.37 sets the bar to 37.
                        progressView.progress = (progress * 100).toInt()
                    }

                    override fun onError(call: Call, e: Exception, id: Int) {
                        ToastUtils.show(getString(R.string.service_busy))
                    }

                    override fun onResponse(response: File, id: Int) {
                        try {
                            // The bar fades and shrinks to nothing over 100 ms instead of being
                            // set to GONE.
                            progressView.animate().alpha(0f).scaleX(0f).setDuration(100).start()
                            if (!TextUtils.isEmpty(response.absolutePath)) {
                                showFile(response)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                return
            }
            ToastUtils.show("数据异常，请在个人中心->建议反馈提交异常说明！")
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.show("文件下载发生异常！")
        }
    }

    private fun showFile(file: File) {
        if(!FileTypeChecker.isImage(mFileType)) {
            // The view starts transparent and fades in over 500 ms once load() has been called.
            mPdfView.alpha = 0F
            mPdfView.fromFile(file)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .enableAntialiasing(true)
                .spacing(6)
                .enableSwipe(false)
                .enableAnnotationRendering(true)
                .scrollHandle(DefaultScrollHandle(this@OnlyPreviewActivity))
                .onLoad { page ->
                    mToolbar.setRightText("共${mPdfView.pageCount}页")
                }
                .load()
            mPdfView.animate().alpha(1.0F).setDuration(500).start()
            mToolbar.setRightText("共${mPdfView.pageCount}页")
        }else{
            // Glide shows the downloaded or cached file, which was fetched with the Authorization
            // header.
            Glide.with(this).load(file).into(mPhotoView)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_only_preview
    }

    override fun initData() {
        loadFile()
    }

    override fun onClick(v: View?) {
        ClickDispatcher.dispatch(this, v)
    }

}
