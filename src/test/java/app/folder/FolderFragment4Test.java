/*
 * Drives FolderFragment4, the main screen's tab at index 3, against a fresh PrintServiceStub on
 * Robolectric with a paused looper. SignIn.freshState resets stored state before the server
 * starts, so a test is logged out unless it calls SignIn.logIn. One test seeds files through
 * FileRoutes and checks the top-level listing, search by name and opening a folder. The last test
 * blocks a delete and a rename on the server, destroys the activity and then lets the answer reach
 * the main looper, expecting nothing to throw.
 */
package app.folder;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.ui.activity.AutoLoginActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivity;
import com.fenvonix.fastprint.ui.activity.MyFolderActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import stubserver.FileRoutes;
import stubserver.PrintServiceStub;

/**
 * The files tab: logged out it shows the login prompt; logged in it lists the user's files,
 * searches them by name and opens a folder in my folders.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FolderFragment4Test {

    static final String PHONE = "13900001111";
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

    /**
     * Reads row names through MyFolderActivityTest.names, so this tab and the folder screen are
     * read the same way.
     */
    static List<String> names(FolderFragment4 tab) {
        return MyFolderActivityTest.names(tab.getView().findViewById(R.id.recyclerViewFileList));
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        MainActivity main = AppTest.openTab(3);
        View prompt = main.findViewById(R.id.textViewLoginState);
        // With no login the prompt is visible, and tapping it leads to AutoLoginActivity.
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        assertEquals(AutoLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsSearchesAndOpensAFolder() throws Exception {
        SignIn.logIn(server, PHONE);
        FileRoutes files = FileRoutes.of(server);
        int folder = files.addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        files.addFile(PHONE, FileRoutes.ROOT, "合同.pdf", 1024);
        files.addFile(PHONE, FileRoutes.ROOT, "照片.jpg", 1024);
        files.addFile(PHONE, folder, "资料内.pdf", 1024);            // inside 资料: not at the top
        MainActivity main = AppTest.openTab(3);
        FolderFragment4 tab = (FolderFragment4) main.tabs[3];
        // Three rows are expected because 资料内.pdf sits inside 资料.
        waitFor(() -> names(tab).size() == 3);
        assertEquals(Arrays.asList("资料", "合同.pdf", "照片.jpg"), names(tab));
        assertEquals(View.GONE, main.findViewById(R.id.textViewLoginState).getVisibility());
        assertEquals(View.GONE, tab.getHintLayout().getVisibility());   // no loading hint over the list

        // Setting the text alone starts the search, and a name that matches nothing, 发票, leaves
        // the list empty.
        tab.searchEdit.setText("合同");
        waitFor(() -> names(tab).equals(Arrays.asList("合同.pdf")));
        tab.searchEdit.setText("发票");
        waitFor(() -> names(tab).isEmpty());
        // Cancelling the search brings back all three top-level rows.
        main.findViewById(R.id.textViewSearCancel).performClick();
        waitFor(() -> names(tab).size() == 3);

        ((RecyclerView) main.findViewById(R.id.recyclerViewFileList)).getChildAt(0)
                .findViewById(R.id.file_container).performClick();
        // Row 0 is the folder 资料, as the order check above shows, so tapping it sends that
        // folder's id in the "id" extra.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder, open.getIntExtra("id", 0));
    }

    @Test
    public void leavingWhileADeleteOrARenameIsSentDropsItsAnswer() throws Exception {
        SignIn.logIn(server, PHONE);
        FileRoutes.of(server).addFile(PHONE, FileRoutes.ROOT, "合同.pdf", 1024);
        // Both actions run against the one seeded file, each on its own freshly built activity.
        leaveBeforeTheAnswer("删除", "/api/biz/app/userFile/delete");
        leaveBeforeTheAnswer("重命名", "/api/biz/app/userFile/updateName");
    }

    /** Opens the tab, starts the first row's action from its menu and leaves before the answer. */
    void leaveBeforeTheAnswer(String action, String path) throws Exception {
        // With zero permits the handler thread blocks in acquire, so the server cannot answer
        // until the activity is gone.
        Semaphore left = new Semaphore(0);
        server.route("POST", path, req -> {
            left.acquireUninterruptibly();
            return PrintServiceStub.Reply.ok(null);
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3)).setup();
        FolderFragment4 tab = (FolderFragment4) main.get().tabs[3];
        waitFor(() -> names(tab).size() > 0);
        ((RecyclerView) main.get().findViewById(R.id.recyclerViewFileList)).getChildAt(0)
                .findViewById(R.id.file_more_button).performClick();
        MyFolderActivityTest.menu(action);
        // A delete needs the confirmation's right button, while a rename is sent by typing the new
        // name.
        if (action.equals("删除")) ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        else MyFolderActivityTest.answerInput("新.pdf");
        // The activity is destroyed before the release, so the reply always arrives at a detached
        // tab.
        main.pause().stop().destroy();
        left.release();
        // The pause gives the server thread time to reply; idling the looper then runs the posted
        // result, and the test passes if nothing throws.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();           // the answer reaches no detached tab
    }
}
