/*
 * Shows a PDF whose path comes in the file_url extra and offers to send that file to
 * ReceiveFileActivity. Setup reads the extras, titles the toolbar with the image count from the
 * count extra, then loads the file into the PDF view. Once loading finishes, the toolbar's right
 * side shows the page count.
 */
package com.fenvonix.fastprint.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.fenvonix.fastprint.R
import com.fenvonix.fastprint.basic.BaseActivity
import kotlinx.android.synthetic.main.activity_pdfimage.*
import listener.ToolbarClickListener
import java.io.File

/**
 * 图片预览，pdf 合成
 */
class ImagePdfActivity : BaseActivity() {

    private var filePath: String? = null

    private var pageCount: Int? = null

    private var pdfFile: File? = null;


    override fun getLayoutId(): Int {
        return R.layout.activity_pdfimage
    }

    override fun initData() {

    }

    override fun initViews() {
        val extras = intent.extras
        if (extras != null) {
            filePath = extras.getString("file_url")
            // getInt gives 0 when count is missing, so the toolbar is set up whenever extras
            // exist, e.g. as 图片0张.pdf.
            pageCount = extras.getInt("count")
        }

        pageCount?.let {
            mToolbar.resetLeftIcon().setTitle("图片${it}张.pdf").setDefaultBarColor()
                    .setListener(object : ToolbarClickListener() {
                        override fun onLeftClick() {
                            super.onLeftClick()
                            finish()
                        }
                    })
        }

        filePath?.let {

            val file = File(it)
            pdfFile = file
            loadPdf(file)
        }
        mBtnAddPrint.setOnClickListener { onAddPrintClick(it) }
    }

    private fun onAddPrintClick(v: View) {

        // Without a file_url extra, pdfFile stays null and the tap does nothing.
        pdfFile?.let { it ->
            val intent = Intent(
                    this@ImagePdfActivity,
                    ReceiveFileActivity::class.java
            )
            intent.data = Uri.fromFile(it)
            startActivity(intent)
        }
    }


    // 加载 PDF
    private fun loadPdf(pdfFile: File) {
        // 加载时的透明度变化
        mPdfView.alpha = 0.0f
        // The view sits at alpha 0 and fades to full over 500 ms, starting right after load() is
        // called.
        mPdfView
                .fromFile(pdfFile)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .enableAntialiasing(true)
                .spacing(6)
                .enableSwipe(false)
                .enableAnnotationRendering(true)
                .scrollHandle(DefaultScrollHandle(this)) // 设置滑动控制器
                .onLoad(this::updatePageTitle)
                .load()

        // 加载时的透明度变化
        mPdfView.animate().alpha(1.0f).setDuration(500).start()
    }


    // 更新页面标题
    private fun updatePageTitle(pageCount: Int) {
        // Reads the count from the view rather than the parameter; three pages show 共3页.
        mToolbar.setRightText("共" + mPdfView.pageCount + "页")
    }

}
