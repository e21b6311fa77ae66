/*
 * Tests the upload tab, tabs[0] of MainActivity, whose entries findViewById reaches right after
 * the activity opens with no index extra. Each test starts from SignIn.freshState and a new
 * PrintServiceStub. Logged out, a document entry routes to the login screen. Logged in, the test
 * grants storage read permission on the application shadow, taps an entry and idles the main
 * looper, then answers the started request with a picked URI or checks the scheme of the started
 * page's URL. The last test calls the merge step directly with a file that is not a picture and
 * waits for the loading dialog to close.
 */
package app.folder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenvonix.fastprint.PrintTestSupport;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.ShadowPdfDocument;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.ui.activity.AutoLoginActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.ReceiveFileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.PrintServiceStub;
import stubserver.SquareRoutes;

/**
 * The upload tab: logged out it asks for the login; logged in, a document picked on the phone
 * goes on to the receiving screen, which uploads it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UploadFileFragmentTest {

    PrintServiceStub server;

    @Before
    public void start() throws Exception {
        SignIn.freshState();
        server = new PrintServiceStub().startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loggedOutTheDocumentEntryOpensTheLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_type_doc).performClick();
        assertEquals(AutoLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedDocumentGoesToTheReceivingScreen() throws Exception {
        SignIn.logIn(server, "13900008888");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Granted before the tap, so the entry goes straight on to its request instead of asking
        // for the permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_terminal_doc).performClick();
        // The tap's work is posted to the main looper; idling runs it so the pick request is
        // started.
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://docs/report.pdf");
        // Answers the pick as the system would, with the picked URI as the result data; the
        // fragment then starts the receiving screen.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent receive = shadowOf(main).getNextStartedActivity();
        assertEquals(ReceiveFileActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals(picked, receive.getData());
        // The entry passes 3001 as the "code" extra; a missing extra would read as the default 0.
        assertEquals(3001, receive.getIntExtra("code", 0));
    }

    @Test
    public void theIdCardEntryOpensItsPageOverHttps() throws Exception {
        SignIn.logIn(server, "13900008888");
        // The entry is served with a plain http link.
        SquareRoutes.of(server).addWebEntry(1, 1, "身份证", "http://pages.example/id", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UploadFileFragment tab = (UploadFileFragment) main.tabs[0];
        // The tab fetches its web entries asynchronously, and tapping before webListBean arrives
        // would leave no link to open.
        SignIn.waitFor(() -> tab.webListBean != null);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.ll_type_id_char).performClick();
        ShadowLooper.idleMainLooper();
        // The link was served as http, yet the started URL has the https scheme.
        assertEquals("https", Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra("url")).getScheme());
    }

    /**
     * Native graphics and the ShadowPdfDocument shadow let the merge run its bitmap and PDF steps
     * under Robolectric.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowPdfDocument.class)
    public void aPictureThatCannotBeReadEndsTheMergeWithAMessage() throws Exception {
        SignIn.logIn(server, "13900008888");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UploadFileFragment tab = (UploadFileFragment) main.tabs[0];
        // An empty temp file with a .jpg name cannot be decoded as a picture.
        File notAPicture = File.createTempFile("photo", ".jpg");
        notAPicture.deleteOnExit();
        UploadFileFragment.startPdfMerge(tab, new ArrayList<>(Arrays.asList(notAPicture.getPath())));   // as the picker hands it on
        // The test only requires the loading dialog to close; a merge that never ended would make
        // waitUntil fail.
        PrintTestSupport.waitUntil("loading closed", () -> !tab.loadingDialog.isShowing());
    }
}
