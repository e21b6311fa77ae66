/*
 * Exercises the camera screen against the stub, with a logged-in user and camera and storage
 * permissions granted. A single shot goes to ReceiveFileActivity, which uploads it to the root of
 * the user's cloud files. Several shots are given to UploadFileActivity.createPdfFromImages, which
 * starts ImagePdfActivity on one PDF with a page per picture. An unreadable picture must end the
 * loading wait without starting any screen.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.ShadowPdfDocument;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.SpUtils;
import stubserver.FileRoutes;
import stubserver.PrintServiceStub;

/**
 * Photos taken with the camera screen: one is uploaded to the cloud list; several make one PDF.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraActivityTest {

    private static final String PHONE = "13800000062";
    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        SpUtils.instances.clear();
        // Both fields are static, so the upload would reuse values left by an earlier test unless
        // they are cleared.
        ReceiveFileActivity.ossInfo = null;
        ReceiveFileActivity.ossClient = null;
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, PHONE);
        // Granted on the application before any screen is built, so the screens' permission checks
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** Taps the shutter; gives the screen the camera hands the photo to. */
    private static Intent takePhoto(CameraActivity camera) {
        // The started intent is polled for after the shutter tap. The lambda stores it in an array
        // because a lambda cannot assign a local variable.
        camera.findViewById(R.id.imgCamera).performClick();
        Intent[] next = new Intent[1];
        SignedIn.waitFor(() -> (next[0] = shadowOf(camera).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void photoIsUploadedToTheCloudList() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Intent receive = takePhoto(camera);
        assertEquals(ReceiveFileActivity.class.getName(), receive.getComponent().getClassName());
        // The photo's file name, taken from the intent's data URI, is the name the cloud list must
        // hold.
        String name = receive.getData().getLastPathSegment();

        ReceiveFileActivity upload = Robolectric.buildActivity(ReceiveFileActivity.class, receive).setup().get();
        SignedIn.waitFor(upload::isFinishing);
        // Once the upload screen finishes, the root of PHONE's cloud files holds exactly that one
        // name.
        assertEquals(java.util.Arrays.asList(name), FileRoutes.of(stub).names(PHONE, FileRoutes.ROOT));
    }

    @Test
    public void theIdCardTabShowsItsFrame() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        TabLayout tabs = camera.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).view.performClick();   // 身份证, the first tab tapped
        assertEquals(View.VISIBLE, camera.findViewById(R.id.imgIdCardBorder).getVisibility());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void aPictureThatCannotBeReadEndsTheWait() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);              // decoding it gives null
        // A file with a picture's extension but text for content.
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class).setup().get();
        // With one unreadable picture, the loading dialog must close and no PDF screen may be
        // started.
        upload.createPdfFromImages(new ArrayList<>(Arrays.asList(note.getPath())));
        SignedIn.waitFor(() -> !upload.loadingDialog.isShowing());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void photosMakeOnePdfWithAPageEach() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each photo's path comes from the data URI of the intent the camera starts.
            photos.add(takePhoto(camera).getData().getPath());
            Thread.sleep(2); // a photo's file is named by the millisecond
        }
        // As the upload screen's gallery hands on the pictures picked.
        UploadFileActivity upload = Robolectric.buildActivity(UploadFileActivity.class).setup().get();
        upload.createPdfFromImages(photos);
        Intent[] next = new Intent[1];
        SignedIn.waitFor(() -> (next[0] = shadowOf(upload).getNextStartedActivity()) != null);
        ImagePdfActivity pdf = Robolectric.buildActivity(ImagePdfActivity.class, next[0]).setup().get();
        SignedIn.waitFor(() -> !((TextView) pdf.findViewById(R.id.right_text)).getText().toString().isEmpty());

        // Title and page count both follow the number of pictures, so three pictures give 图片3张.pdf
        // and 共3页. The page count is awaited first because it is filled in later.
        assertEquals("图片3张.pdf", ((TextView) pdf.findViewById(R.id.title)).getText().toString());
        assertEquals("共3页", ((TextView) pdf.findViewById(R.id.right_text)).getText().toString());
        // Read as ISO-8859-1 so each byte becomes exactly one char and binary parts cannot break
        // the decoding. The regex counts page objects: "/Type /Page" matches, while "/Type /Pages"
        // for the page tree is skipped because a letter follows.
        String text = new String(Files.readAllBytes(new File(next[0].getStringExtra("file_url")).toPath()),
                StandardCharsets.ISO_8859_1);
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        int pages = 0;
        while (page.find()) pages++;
        assertEquals(3, pages);
        // Ready to upload: 加入打印 hands the PDF to the receiving screen.
        pdf.findViewById(R.id.mBtnAddPrint).performClick();
        // Tapping 加入打印 starts ReceiveFileActivity.
        assertEquals(ReceiveFileActivity.class.getName(), shadowOf(pdf).getNextStartedActivity().getComponent().getClassName());
    }
}
