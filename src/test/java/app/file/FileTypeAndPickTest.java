/*
 * Checks FileTypeChecker's extension rules and icon choices with plain calls, then drives
 * MediaPicker.pickImage through the PictureSelector activities against a one-photo media provider.
 * The looper is paused, so main-thread work runs only when the test idles it, and each album
 * activity is built by hand from the intent the host started. The static photo file is shared with
 * the provider, which serves it from query and openFile, so the pick test sets it before the
 * provider is built.
 */
package app.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The app's file-type rules, and an album pick through the real PictureSelector screens.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FileTypeAndPickTest {

    @Test
    public void imageAndExcelRulesReadTheExtensionInAnyCase() {
        // Extension matching ignores case, so JPEG counts as an image.
        for (String type : new String[]{"jpg", "JPEG", "png", "gif", "bmp", "webp"}) {
            assertTrue(type, FileTypeChecker.isImage(type));
        }
        // Null and the empty string must be refused without throwing.
        for (String type : new String[]{"pdf", "docx", "xlsx", "", null}) {
            assertFalse(String.valueOf(type), FileTypeChecker.isImage(type));
        }
        assertTrue(FileTypeChecker.isImageFile("scan 1.PNG"));
        // Only the last extension counts: a .jpg in the middle does not make an image.
        assertFalse(FileTypeChecker.isImageFile("photo.jpg.pdf"));

        // The xlsx ending counts even at the end of an encoded content address.
        assertTrue(FileTypeChecker.isExcelFile("content://downloads/document/raw%3A%2FDownload%2F成绩.xlsx"));
        assertTrue(FileTypeChecker.isExcelFile("file:///sdcard/list.CSV"));
        assertTrue(FileTypeChecker.isExcelFile("/sdcard/report.et"));
        // An address with no extension isn't Excel.
        assertFalse(FileTypeChecker.isExcelFile("content://media/external/file/42"));
        // A folder named xls doesn't count, because the file's own extension is txt.
        assertFalse(FileTypeChecker.isExcelFile("/sdcard/xls/readme.txt"));
        // Only the path decides; a name in the query string is ignored.
        assertFalse(FileTypeChecker.isExcelFile("https://host/a.pdf?name=b.xls"));
    }

    @Test
    public void iconsMatchTheListIconsOfEachScreen() {
        // task and folder lists: anything not word, excel, ppt or image is printed as a PDF
        assertEquals(R.drawable.ic_doc, FileTypeChecker.getIconRes("wps"));
        assertEquals(R.drawable.ic_xls, FileTypeChecker.getIconRes("xls"));
        assertEquals(R.drawable.ic_ppt, FileTypeChecker.getIconRes("pptx"));
        assertEquals(R.drawable.ic_jpeg, FileTypeChecker.getIconRes("JPG"));
        assertEquals(R.drawable.ic_pdf, FileTypeChecker.getIconRes("pdf"));
        // Null falls through to the PDF icon too.
        assertEquals(R.drawable.ic_pdf, FileTypeChecker.getIconRes(null));
        // printed records
        assertEquals(R.drawable.icon_word_file, FileTypeChecker.getFileTypeIcon("docx"));
        assertEquals(R.drawable.icon_excel_file, FileTypeChecker.getFileTypeIcon("csv"));
        assertEquals(R.drawable.icon_ppt_file, FileTypeChecker.getFileTypeIcon("dps"));
        assertEquals(R.drawable.icon_image_file, FileTypeChecker.getFileTypeIcon("png"));
        // The printed-record icons have no PDF entry, so pdf gets the unknown-file icon.
        assertEquals(R.drawable.icon_unknow_file, FileTypeChecker.getFileTypeIcon("pdf"));
    }

    /**
     * Set by the pick test before the provider is built, and read by OnePhotoMediaStore on every
     * query and open.
     */
    static File photo;

    /** The device's media store, holding one photo. */
    public static class OnePhotoMediaStore extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Columns follow whatever projection the caller asks for, so the library's own column
            // list is answered.
            MatrixCursor cursor = new MatrixCursor(projection);
            String limit = args == null ? null : args.getString("android:query-arg-sql-limit");
            // A limit that doesn't end in offset 0 is a later page; answering it empty keeps the
            // album at one photo.
            if (limit != null && !limit.endsWith("offset 0")) return cursor;   // one page only
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = 1L; break;
                    case "_data": row[i] = photo.getAbsolutePath(); break;
                    case "mime_type": row[i] = "image/png"; break;
                    case "width": case "height": row[i] = 200; break;
                    case "_size": row[i] = photo.length(); break;
                    case "_display_name": row[i] = photo.getName(); break;
                    case "bucket_display_name": row[i] = "Camera"; break;
                    default: row[i] = 1L;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every Uri opens the same photo, read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The older query signature delegates with no arguments, so it always returns the row.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return query(u, p, (Bundle) null, null); }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Each round runs the main-looper work that is ready, then sleeps so background threads can
     * finish and post back.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    @Test
    public void albumPickAnswersWithAReadableFileAndCancelAnswersFalse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        photo = new File(app.getCacheDir(), "photo.png");
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        // Random pixels with a fixed seed give a PNG that barely compresses and is the same on
        // every run.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) image.setRGB(x, y, random.nextInt());
        ImageIO.write(image, "png", photo);   // 120 KB: above the 100 KB the caller lets through
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        // Registered under the media authority, so queries aimed at the device's media store reach
        // this provider.
        Robolectric.buildContentProvider(OnePhotoMediaStore.class).create(media);
        // Granted up front so that no permission request stands between the pick and the album.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
        new File(app.getFilesDir(), "images").mkdirs();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The lambda can't assign locals, so a two-slot array holds the selected flag and the
        // path; slot 0 stays null until the callback runs.
        Object[] answer = new Object[2];
        MediaPicker.SingleSelectCallback callback = (selected, path) -> {
            answer[0] = selected;
            answer[1] = path;
        };

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));   // the library drops a second tap within 600 ms
        MediaPicker.pickImage(host, callback, true, 100);
        // Robolectric records started activities but doesn't launch them, so the album is built
        // from the intent that pickImage started.
        PictureSelectorSupporterActivity album = Robolectric.buildActivity(PictureSelectorSupporterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle(20);
        RecyclerView grid = album.findViewById(com.luck.picture.lib.R.id.recycler);
        assertEquals(2, grid.getChildCount());   // the camera tile, then the photo
        grid.getChildAt(1).findViewById(com.luck.picture.lib.R.id.btnCheck).performClick();
        album.findViewById(com.luck.picture.lib.R.id.ps_complete_select).performClick();
        // Waits up to 100 rounds for the callback, since the answer arrives after background work.
        for (int i = 0; i < 100 && answer[0] == null; i++) idle(1);
        assertEquals(true, answer[0]);
        // The test checks only that the answer is an existing file, not that it is the photo
        // itself.
        assertTrue(new File((String) answer[1]).isFile());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        MediaPicker.pickImage(host, callback, true, 100);
        album = Robolectric.buildActivity(PictureSelectorSupporterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle(10);
        // Leaving through back instead of confirming must answer false with a null path.
        album.findViewById(com.luck.picture.lib.R.id.ps_iv_left_back).performClick();
        idle(10);
        assertEquals(false, answer[0]);
        assertNull(answer[1]);
    }
}
