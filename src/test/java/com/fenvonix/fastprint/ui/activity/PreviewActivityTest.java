/*
 * Builds preview activities from intents shaped like the ones the list screens send, and checks
 * what they show. The PDF tests write a small text-only PDF into the files folder under
 * Constant.PDF_FOLDER, named by storage id and with long_size matching its length; the page count
 * must then appear in the toolbar's right text even though no server answers the url. The image
 * tests poll the PhotoView until it holds a bitmap drawable, because the bitmap is set some time
 * after setup. The remaining tests cover the video player's data source and jump button, and the
 * six-digit check and tutorial link of the computer code screen.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.constant.Constant;
import com.luck.picture.lib.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.util.SpUtils;

/**
 * Previewing a file of the cloud list: a PDF shows its page count, an image is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreviewActivityTest {

    @Before
    public void setUp() {
        SpUtils.instances.clear();
    }

    /** A PDF of the given number of pages, as text. */
    static byte[] pdf(int pages) {
        // Writes a catalog as object 1, a pages node as object 2 whose Count is the page count,
        // and one page object per page numbered from 3; pdf(3) gives objects 3, 4 and 5.
        StringBuilder s = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        s.append("2 0 obj << /Type /Pages /Count ").append(pages).append(" >> endobj\n");
        for (int i = 0; i < pages; i++) {
            s.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
        }
        // ISO-8859-1 turns each char into exactly one byte, so bytes.length equals the text's
        // length.
        return s.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void cachedPdfShowsItsPageCount() throws Exception {
        // The folder is getFilesDir with Constant.PDF_FOLDER appended as a string, and the file is
        // named by storage id 42.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir() + Constant.PDF_FOLDER);
        dir.mkdirs();
        byte[] bytes = pdf(3);
        Files.write(new File(dir, "42.pdf").toPath(), bytes);
        // long_size is set to the cached file's exact length, and no server answers the url here,
        // so the count of 3 can only come from the cached file.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PdfPreviewActivity.class)
                .putExtra("fileStorageId", 42).putExtra("long_size", (long) bytes.length)
                .putExtra("name", "报告.pdf").putExtra("url", "http://127.0.0.1:1/file/42")
                .putExtra("time", "2026-12-15 10:00:00");
        PdfPreviewActivity activity = Robolectric.buildActivity(PdfPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("共3页", ((TextView) activity.findViewById(R.id.right_text)).getText().toString());
        assertEquals("报告.pdf", activity.titleView.getText().toString());
    }

    @Test
    @Config(qualifiers = "de")                // a comma as decimal separator
    public void cachedPdfShowsItsPageCountInALocaleWithADecimalComma() throws Exception {
        cachedPdfShowsItsPageCount();
    }

    @Test
    public void pdfWithoutAddressIsNotLoaded() {
        // Given only a name and no url, the screen toasts and leaves the PDF view at zero pages.
        PdfPreviewActivity activity = Robolectric.buildActivity(PdfPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PdfPreviewActivity.class).putExtra("name", "a.pdf")).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("文件地址为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.pdfView.getPageCount());
    }

    @Test
    public void imageIsShown() throws Exception {
        // A 20 by 10 PNG in the cache dir; file_url is its absolute path, so the image is a local
        // file rather than a download.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class)
                .putExtra("file_name", "photo.png").putExtra("file_url", image.getAbsolutePath())
                .putExtra("file_storage_id", 7);
        ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        PhotoView photoView = activity.findViewById(R.id.photo_view);
        // Polls up to 200 times, 20 ms apart (about four seconds in all), idling the main looper
        // each time, until the view has a drawable.
        for (int i = 0; i < 200 && photoView.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void printSettingPreviewShowsTheDownloadedImage() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir() + Constant.PDF_FOLDER);
        dir.mkdirs();
        // PNG bytes are saved under the .pdf name for storage id 8, with long_size matching, so
        // the screen finds them cached; file_type png makes it show them as an image.
        File image = new File(dir, "8.pdf");                       // as the download stores it
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlyPreviewActivity.class)
                .putExtra("file_url", "http://127.0.0.1:1/file/8").putExtra("file_name", "photo.png")
                .putExtra("file_type", "png").putExtra("file_page", 1).putExtra("file_storage_id", 8)
                .putExtra("long_size", image.length());
        OnlyPreviewActivity activity = Robolectric.buildActivity(OnlyPreviewActivity.class, intent).setup().get();
        PhotoView photoView = activity.findViewById(R.id.mPhotoView);
        for (int i = 0; i < 200 && photoView.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void videoPlayerIsSetUpWithTheFileAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("title", "打印教程").putExtra("video", "http://127.0.0.1:1/v/course.mp4")
                .putExtra("type", 3).putExtra("name", "微信");
        // The player's data source takes the video extra, and type 3 with name 微信 sets the jump
        // button's label; no such app is installed under Robolectric, so the tap only toasts.
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:1/v/course.mp4", activity.videoPlayer.jzDataSource.getCurrentUrl());
        assertEquals("前往微信", activity.jumpButton.getText().toString());
        activity.jumpButton.performClick();
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void computerCodeTutorialOpensTheVideoPage() {
        ComputerCodeActivity activity = Robolectric.buildActivity(ComputerCodeActivity.class).setup().get();
        // Five digits are refused with a toast; the tutorial link then starts VideoPlayerActivity
        // with API.COMPUTER_VIDEO_URL as its video.
        activity.codeInput.setText("12345");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入6位电脑编号", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.tutorial_video).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(com.fenvonix.fastprint.bean.constant.API.COMPUTER_VIDEO_URL, next.getStringExtra("video"));
    }

    @Test
    public void printSettingPreviewShowsTheCachedPdfsPages() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir() + Constant.PDF_FOLDER);
        dir.mkdirs();
        // file_page says 5 but the cached PDF has 2 pages, and the screen shows 2, so the count is
        // read from the file and not from the extra.
        byte[] bytes = pdf(2);
        Files.write(new File(dir, "9.pdf").toPath(), bytes);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlyPreviewActivity.class)
                .putExtra("file_url", "http://127.0.0.1:1/file/9").putExtra("file_name", "讲义.docx")
                .putExtra("file_type", "docx").putExtra("file_page", 5).putExtra("file_storage_id", 9)
                .putExtra("long_size", (long) bytes.length);
        OnlyPreviewActivity activity = Robolectric.buildActivity(OnlyPreviewActivity.class, intent).setup().get();
        TextView pages = activity.findViewById(R.id.right_text);
        ShadowLooper.idleMainLooper();
        assertEquals("共2页", pages.getText().toString());
    }
}
