/*
 * Drives ReceiveFileActivity with ACTION_SEND intents whose stream Uri points at OtherApp, a
 * content provider registered under a test authority. It checks where each file lands in the
 * stub's file list and its storage. file() builds the Uri and registers its bytes, share() opens
 * the activity, and awaitFileTab() waits until the activity finishes and checks that it started
 * MainActivity with index 1. previewShows() then sends the newest root file to print and checks
 * its page count in the print list and in the preview. setUp clears ReceiveFileActivity's static
 * ossInfo and ossClient, and tearDown resets UploadFileActivity.currentParentId, because these
 * statics outlive a single test.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.folder.FolderFragment;
import app.folder.FolderFragment4;
import app.folder.WaitingPrintFragment;
import app.util.SpUtils;
import stubserver.FileRoutes;
import stubserver.PrintServiceStub;
import stubserver.SquareRoutes;
import stubserver.UploadRoutes;

/**
 * Files shared to the app from another app: uploaded to the storage and listed in the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReceiveFileActivityTest {

    private static final String PHONE = "13800000061";
    /**
     * Authority under which OtherApp is registered in setUp. file() builds every Uri from it, so
     * queries and type lookups for shared files reach that provider.
     */
    private static final String AUTHORITY = "other.app.files";
    private PrintServiceStub stub;

    /** Another app's files, shared by content Uri with a display name and a type (their bytes: see file). */
    public static class OtherApp extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /** The display name: a document's (id msf:1000018) or the Uri's last segment. */
        static String name(Uri uri) {
            // getLastPathSegment returns the decoded segment. Example: "document/msf%3A1000018"
            // ends in "msf:1000018" and is named "成绩单.pdf", while "报告.pdf" keeps its own name.
            return uri.getLastPathSegment().equals("msf:1000018") ? "成绩单.pdf" : uri.getLastPathSegment();
        }

        @Override
        public String getType(Uri uri) {
            String name = name(uri);
            // The type is chosen by the name's ending, and any name that does not end in .pdf or
            // .mp4, such as "简历.docx", is reported as a Word document.
            return name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4"
                    : "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // Example: file("docs%2Fnotes.pdf", ...) has the encoded path "/docs%2Fnotes.pdf", so
            // the cursor has no rows and the activity has to take the name from the Uri.
            if (uri.getEncodedPath().contains("%2F")) return c;            // no display name given
            c.addRow(new Object[]{name(uri)});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear();
        ReceiveFileActivity.ossInfo = null;
        ReceiveFileActivity.ossClient = null;
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, PHONE);
        // Storage permissions are granted before any share, so permission checks on the shared
        // file pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the provider under AUTHORITY so that resolver calls for these Uris, such as
        // query and getType, reach OtherApp.
        Robolectric.setupContentProvider(OtherApp.class, AUTHORITY);
    }

    @After
    public void tearDown() {
        // Reset after each test, because uploading from inside a folder can leave it set for the
        // next test.
        UploadFileActivity.currentParentId = -1;
        stub.stop();
    }

    private static Uri file(String name, String text) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        // The host cannot hand a provider's file descriptor across; the bytes come this way.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return uri;
    }

    private static ReceiveFileActivity share(Uri uri) {
        // The intent's type is generic, so a file's real type is only available from
        // OtherApp.getType.
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("*/*");
        // setup() runs create, start and resume, which is where handling of the shared stream
        // begins.
        return Robolectric.buildActivity(ReceiveFileActivity.class, intent).setup().get();
    }

    /** Waits for the screen to go to the main screen's file tab, as it does after an upload. */
    private static void awaitFileTab(Activity activity) {
        // The started intent is read only after the activity finishes, so the intent that was
        // checked is the one sent at the end of the upload.
        SignedIn.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default is 0, so a missing "index" extra fails the check instead of passing.
        assertEquals(1, next.getIntExtra("index", 0));
    }

    @Test
    public void sharedPdfAndWordFileAreStoredAndListed() throws Exception {
        ReceiveFileActivity pdf = share(file("报告.pdf", TWO_PAGES));
        awaitFileTab(pdf);
        // Either 99 or 100 percent is accepted as the progress text once the upload has finished.
        assertTrue(pdf.progressText.getText().toString().matches("文档正在上传(99|100)%"));
        awaitFileTab(share(file("简历.docx", "word body")));

        // Both shared files are listed in the root in the order they were shared, and each file
        // added one object to storage.
        assertEquals(Arrays.asList("报告.pdf", "简历.docx"), FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT));
        assertEquals(2, UploadRoutes.of(stub).objectCount());
        // Shared again: the md5 check finds it, nothing more is stored.
        awaitFileTab(share(file("报告2.pdf", TWO_PAGES)));
        assertEquals(2, UploadRoutes.of(stub).objectCount());
        assertEquals(3, FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT).size());
        previewShows("共2页");                                 // the copy has the stored file's bytes
    }

    @Test
    public void aDocumentIsUploadedUnderItsDisplayName() throws Exception {
        // The Uri's last segment decodes to "msf:1000018", so the provider's display name
        // "成绩单.pdf" is used rather than the segment.
        awaitFileTab(share(file("document/msf%3A1000018", "%PDF-1.4 成绩")));
        assertEquals(Arrays.asList("成绩单.pdf"), FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT));
    }

    @Test
    public void withoutADisplayNameTheUriGivesTheFileName() throws Exception {
        // The query gives no display name and the decoded last segment is "docs/notes.pdf". The
        // listed name is the part after the last slash.
        awaitFileTab(share(file("docs%2Fnotes.pdf", "%PDF-1.4 notes")));
        assertEquals(Arrays.asList("notes.pdf"), FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT));
    }

    @Test
    public void theCompletionIntentClosesTheRunningUploadScreen() {
        // newIntent delivers the completion type to an UploadFileActivity that is already running,
        // and that alone is expected to finish it.
        ActivityController<UploadFileActivity> upload = Robolectric.buildActivity(UploadFileActivity.class).setup();
        upload.newIntent(new Intent().putExtra("type", "upload_complete_type"));
        assertTrue(upload.get().isFinishing());
    }

    @Test
    public void theOpenFileTabAndFolderShowAFileSharedIntoThem() throws Exception {
        // A folder in the root means the file tab first lists one item. Its id, docs, is used
        // later to open that folder.
        int docs = FileRoutes.of(stub).addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        // Web entries for the upload screen; the test later waits for its web list and clicks the
        // QQ row.
        SquareRoutes.of(stub).addWebEntry(1, 1, "拍照", "http://pages.example/camera", "");
        SquareRoutes.of(stub).addWebEntry(2, 2, "QQ", "http://pages.example/qq", "");
        FolderFragment4 tab = (FolderFragment4) AppTest.openTab(3).tabs[3];
        // Waiting for the folder alone first means the later size of 2 shows that the shared file
        // was added to the tab while it was open.
        SignedIn.waitFor(() -> tab.items.size() == 1);
        awaitFileTab(share(file("报告.pdf", "%PDF-1.4 报告")));
        SignedIn.waitFor(() -> tab.items.size() == 2);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyFolderActivity.class).putExtra("id", docs);
        MyFolderActivity folders = Robolectric.buildActivity(MyFolderActivity.class, open).setup().get();
        FolderFragment folder = folders.fragmentStack.peek();
        // The upload button starts UploadFileActivity. That intent is taken from the shadow and
        // built, so the next share is started from inside this folder.
        folders.findViewById(R.id.llUpload).performClick();              // 上传, then QQ's guide
        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class,
                shadowOf(folders).getNextStartedActivity()).setup().get();
        SignedIn.waitFor(() -> upload.webList != null);
        upload.findViewById(R.id.ll_qq).performClick();
        awaitFileTab(share(file("作业.pdf", "%PDF-1.4 作业")));
        // The shared file must appear in the open folder's own list, not only in the root.
        SignedIn.waitFor(() -> folder.files.size() == 1);
        assertEquals("作业.pdf", folder.files.get(0).getFileName());
    }

    @Test
    public void pickedVideoIsRefused() throws Exception {
        // As the upload tab hands on a document it picked (request code 3001).
        Intent intent = new Intent(Intent.ACTION_SCREEN_ON, file("课.mp4", "video"))
                .putExtra("code", 3001);
        Robolectric.buildActivity(ReceiveFileActivity.class, intent).setup();
        // Waits for any toast before comparing its text, so a slow reply does not fail the check
        // early.
        SignedIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("不支持上传视频！", ShadowToast.getTextOfLatestToast());
        assertTrue(FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT).isEmpty());
    }

    @Test
    public void failedStorageUploadGoesStraightToTheService() throws Exception {
        // With storage down, no object is stored, yet the file is still listed and a toast is
        // shown. previewShows then confirms that the bytes reached the service.
        UploadRoutes.of(stub).storageDown(true);
        awaitFileTab(share(file("讲义.pdf", TWO_PAGES)));

        assertEquals(0, UploadRoutes.of(stub).objectCount());
        assertEquals(Arrays.asList("讲义.pdf"), FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT));
        assertTrue(ShadowToast.shownToastCount() > 0);
        previewShows("共2页");                                 // its bytes are kept
    }

    @Test
    public void anUploadedPdfSentToPrintPreviewsWithItsPages() throws Exception {
        awaitFileTab(share(file("讲义.pdf", TWO_PAGES)));
        previewShows("共2页");
    }

    /**
     * Holds two "/Type /Page" objects, so a page count over these bytes gives 2. Several tests
     * share it to expect "共2页".
     */
    static final String TWO_PAGES = "%PDF-1.4 1 0 obj <</Type /Page>> 2 0 obj <</Type /Page>>";

    /** Sends the top folder's last file to print from its menu; the print list and its preview count pages. */
    private static void previewShows(String pages) {
        // A new root folder screen is built on each call, so its list is loaded from the stub.
        Intent root = new Intent(RuntimeEnvironment.getApplication(), MyFolderActivity.class).putExtra("id", FileRoutes.ROOT);
        FolderFragment folder = Robolectric.buildActivity(MyFolderActivity.class, root).setup().get()
                .fragmentStack.peek();
        SignedIn.waitFor(() -> !folder.files.isEmpty());
        // The wait guarantees at least one file, and subList takes only the last one, which is
        // sent to print.
        folder.printFiles(folder.files.subList(folder.files.size() - 1, folder.files.size()));  // 立即打印

        MainActivity main = AppTest.openTab(1);
        WaitingPrintFragment list = (WaitingPrintFragment) main.tabs[1];
        SignedIn.waitFor(() -> list.records.size() == 1);
        // The record's page number is formatted the same way the preview's right_text shows it, so
        // both are compared with the same string.
        assertEquals(pages, "共" + list.records.get(0).getFilePage() + "页");
        list.onRowClick(0);
        // The row click started FilePreviewActivity. Its intent is built here, and the wait lasts
        // until the page text loads.
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView count = preview.findViewById(R.id.right_text);
        SignedIn.waitFor(() -> count.getText().toString().equals(pages));
    }
}
