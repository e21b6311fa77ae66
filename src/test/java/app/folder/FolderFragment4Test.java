package app.folder;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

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

    static List<String> names(FolderFragment4 tab) {
        return MyFolderActivityTest.names(tab.getView().findViewById(R.id.recyclerViewFileList));
    }

    @Test
    public void loggedOutShowsTheLoginPrompt() {
        MainActivity main = AppTest.openTab(3);
        View prompt = main.findViewById(R.id.textViewLoginState);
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
        waitFor(() -> names(tab).size() == 3);
        assertEquals(Arrays.asList("资料", "合同.pdf", "照片.jpg"), names(tab));
        assertEquals(View.GONE, main.findViewById(R.id.textViewLoginState).getVisibility());
        assertEquals(View.GONE, tab.getHintLayout().getVisibility());   // no loading hint over the list

        tab.searchEdit.setText("合同");
        waitFor(() -> names(tab).equals(Arrays.asList("合同.pdf")));
        tab.searchEdit.setText("发票");
        waitFor(() -> names(tab).isEmpty());
        main.findViewById(R.id.textViewSearCancel).performClick();
        waitFor(() -> names(tab).size() == 3);

        ((RecyclerView) main.findViewById(R.id.recyclerViewFileList)).getChildAt(0)
                .findViewById(R.id.file_container).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(MyFolderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(folder, open.getIntExtra("id", 0));
    }
}
