/*
 * Drives FolderFragment3, the screen that moves selected files into a cloud folder, on Robolectric
 * with a paused main looper. Each test first signs a user in to a freshly started PrintServiceStub
 * and seeds that user's tree through FileRoutes. It then opens the fragment over MainActivity with
 * a one-entry path and a selection parsed from service-shaped JSON. From there it clicks rows, the
 * path bar and the dialog buttons, and polls with waitFor until the fragment's items,
 * currentFolderId or pathStack, or the names FileRoutes stores, show the expected state.
 */
package app.folder;

import static com.fenvonix.fastprint.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.bean.response.FolderInfoBean;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.lib_base.gson.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.SpUtils;
import stubserver.FileRoutes;
import stubserver.PrintServiceStub;

/**
 * The move screen: browsing the cloud folders with its path bar, creating a folder and moving the
 * selected files, against the stand-in's per-user files.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FolderFragment3Test {

    /**
     * The same number signs in and keys every addFile and names call, so the fragment and the
     * assertions read one user's tree.
     */
    static final String PHONE = "13900005555";
    PrintServiceStub server;
    FileRoutes files;

    @Before
    public void logIn() throws Exception {
        // Emptying the cached SpUtils instances before the server starts keeps values held over
        // from an earlier test out of this login.
        SpUtils.instances.clear();
        server = new PrintServiceStub().startForApp();
        files = FileRoutes.of(server);
        // Signing in only after the server is running sends the login to this test's server, and
        // the fragment's later requests carry that session.
        SignIn.logIn(server, PHONE);
    }

    @After
    public void stop() {
        // Stopping the server after each test means the next one starts with an empty file tree.
        server.stop();
    }

    /** The records as the list page reads them from the service. */
    static List<FolderInfoBean.DataBean.RecordsBean> records(String json) {
        // Wraps the array in a {"code":0,"data":{"records":…}} envelope and parses it with
        // GsonHelper. Only the fields the JSON sets (id, parentId, fileName, isFolder) are filled,
        // so a selection looks the way a listing would deliver it.
        return GsonHelper.parse("{\"code\":0,\"data\":{\"records\":" + json + "}}", FolderInfoBean.class)
                .getData().getRecords();
    }

    /**
     * Id 1 matches the parentId of every selection here and the currentFolderId the browse test
     * expects after returning to the top.
     */
    static FolderInfoBean.DataBean.RecordsBean root() {
        FolderInfoBean.DataBean.RecordsBean my = new FolderInfoBean.DataBean.RecordsBean();
        my.setId(1);
        my.setFileName("我的收藏");
        return my;
    }

    /** The move screen over the main screen, given the path and the selection as its owner does. */
    FolderFragment3 open(List<FolderInfoBean.DataBean.RecordsBean> selected) {
        // setup() runs the activity through create, start and resume, so commitNow below can
        // attach the fragment at once.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FolderFragment3 f = new FolderFragment3();
        // commitNow makes the fragment's views exist before setMoveItems and before the tests call
        // findViewById.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        List<FolderInfoBean.DataBean.RecordsBean> path = new ArrayList<>();
        path.add(root());
        // Setting the path and selection after attaching is what gives the title ("将 a.pdf") and
        // the first folder listing the tests wait for.
        f.setMoveItems(path, selected);
        return f;
    }

    /**
     * Measures and lays the list out at 1080×1920 so RecyclerView creates child rows without a
     * window. It then joins each row's textId text with ';', which gives "" for an empty folder
     * and "文档;a.pdf;" for two rows.
     */
    static String texts(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(textId)).getText()).append(';');
        }
        return out.toString();
    }

    /** The path bar's entries, each bound as the bar binds it (entries fill the bar's width). */
    static List<TextView> path(RecyclerView bar) {
        List<TextView> out = new ArrayList<>();
        // Creates and binds a fresh holder for every adapter position instead of reading laid-out
        // children, so no entry is missed for lack of width. The browse test clicks the first
        // returned view to go back up.
        app.adapter.PathAdapter adapter = (app.adapter.PathAdapter) bar.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            app.adapter.PathAdapter.PathViewHolder h = adapter.onCreateViewHolder(bar, 0);
            adapter.onBindViewHolder(h, i);
            out.add(h.pathText);
        }
        return out;
    }

    static String pathText(RecyclerView bar) {
        StringBuilder out = new StringBuilder();
        // The result "我的收藏; / 文档;" shows that each deeper entry carries its own " / " prefix.
        for (TextView t : path(bar)) out.append(t.getText()).append(';');
        return out.toString();
    }

    static int indexOf(FolderFragment3 f, String name) {
        // Returns the first exact name match or -1; clicking by this index keeps the tests
        // independent of listing order.
        for (int i = 0; i < f.items.size(); i++) if (f.items.get(i).getFileName().equals(name)) return i;
        return -1;
    }

    @Test
    public void browseFoldersWithPathBarAndGoBackUp() {
        // Folders are added with size -1 and files with a byte size; the returned id becomes the
        // parent of 作业.
        int docs = files.addFile(PHONE, FileRoutes.ROOT, "文档", -1);
        files.addFile(PHONE, docs, "作业", -1);
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 2048);
        FolderFragment3 f = open(records("[{\"id\":900,\"parentId\":1,\"fileName\":\"a.pdf\"}]"));
        RecyclerView list = f.findViewById(R.id.file_list_recycler_view);
        RecyclerView pathBar = f.findViewById(R.id.path_recycler_view);
        // The top level holds 文档 and a.pdf; 作业 sits inside 文档 and so is not counted.
        waitFor(() -> f.items.size() == 2);
        assertEquals("将 a.pdf", f.titleText.getText().toString());
        assertEquals("文档;a.pdf;", texts(list, R.id.tv_title));

        // Entering 文档 replaces items with its one child and adds a path entry.
        f.onItemClick(list, indexOf(f, "文档"));
        waitFor(() -> f.items.size() == 1 && "作业".equals(f.items.get(0).getFileName()));
        assertEquals("我的收藏; / 文档;", pathText(pathBar));
        assertEquals(docs, f.currentFolderId);
        f.onItemClick(list, indexOf(f, "作业"));
        // 作业 is empty, so no rows are laid out and texts returns "".
        waitFor(() -> texts(list, R.id.tv_title).isEmpty());

        // From two levels deep, tapping the first entry goes straight back to the top and trims
        // the bar to that entry.
        path(pathBar).get(0).performClick();
        waitFor(() -> f.items.size() == 2);
        assertEquals("我的收藏;", pathText(pathBar));
        assertEquals(1, f.currentFolderId);
    }

    @Test
    public void createFolderRefusesAnEmptyName() {
        FolderFragment3 f = open(records("[{\"id\":900,\"parentId\":1,\"fileName\":\"a.pdf\"}]"));
        f.findViewById(R.id.create_folder_button).performClick();
        f.createDialog.input.setText("");
        f.createDialog.rightButton.performClick();
        // An empty name is refused before any request: a toast appears, the dialog stays open and
        // the top level remains empty.
        assertEquals("文件夹名字不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(f.createDialog.isShowing());
        assertTrue(files.names(PHONE, FileRoutes.ROOT).isEmpty());

        f.createDialog.input.setText("新建");
        f.createDialog.rightButton.performClick();
        // The new folder shows in items only after the listing reloads, so the test polls.
        waitFor(() -> indexOf(f, "新建") >= 0);
        assertEquals(Arrays.asList("新建"), files.names(PHONE, FileRoutes.ROOT));
        // The same name again is refused by the service and the dialog comes back for another.
        f.findViewById(R.id.create_folder_button).performClick();
        f.createDialog.input.setText("新建");
        f.createDialog.rightButton.performClick();
        // The toast text is a CharSequence, so String.valueOf is needed before equals can match
        // the service's refusal.
        waitFor(() -> "文件夹已存在".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(f.createDialog.isShowing());
    }

    @Test
    public void moveSelectedFilesIntoAnotherFolder() {
        int target = files.addFile(PHONE, FileRoutes.ROOT, "目标", -1);
        int a = files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 10);
        int b = files.addFile(PHONE, FileRoutes.ROOT, "b.docx", 20);
        FolderFragment3 f = open(records("[{\"id\":" + a + ",\"parentId\":1,\"fileName\":\"a.pdf\"},"
                + "{\"id\":" + b + ",\"parentId\":1,\"fileName\":\"b.docx\"}]"));
        boolean[] done = new boolean[1];
        // The one-element array lets the anonymous callback record the move, because a captured
        // local must be effectively final.
        f.setMoveCallback(new FolderFragment3.MoveCallback() {
            @Override
            public void onMoveDone() {
                done[0] = true;
            }

            @Override
            public void onMoveCancel() {
            }

            @Override
            public void onRefreshRequested() {
            }
        });
        waitFor(() -> f.items.size() == 3);
        // With two selected files the title names the first and adds the count.
        assertEquals("将 a.pdf等2个文件", f.titleText.getText().toString());
        // Confirming in the folder the files are already in sends nothing.
        f.findViewById(R.id.move_confirm_button).performClick();
        // No waitFor is needed because the callback fires during the click itself, and the tree
        // stays in its insertion order.
        assertTrue(done[0]);
        assertEquals(Arrays.asList("目标", "a.pdf", "b.docx"), files.names(PHONE, FileRoutes.ROOT));

        done[0] = false;
        // A null view is passed because the fragment chooses the row by position alone.
        f.onItemClick(null, indexOf(f, "目标"));
        // Waits until the target is loaded and its refresh has ended, so the confirm below targets
        // 目标 and not the top level.
        waitFor(() -> f.currentFolderId == target && f.refreshLayout != null && !f.refreshLayout.isRefreshing());
        f.findViewById(R.id.move_confirm_button).performClick();
        waitFor(() -> done[0]);
        assertEquals("移动成功", ShadowToast.getTextOfLatestToast());
        // Both files now sit under the target in their original order, and only the folder is left
        // at the top.
        assertEquals(Arrays.asList("a.pdf", "b.docx"), files.names(PHONE, target));
        assertEquals(Arrays.asList("目标"), files.names(PHONE, FileRoutes.ROOT));
    }

    @Test
    public void aSelectedFolderCannotBeEntered() {
        int sel = files.addFile(PHONE, FileRoutes.ROOT, "选中", -1);
        // isFolder marks the selection as a folder, which is what the refusal below depends on.
        FolderFragment3 f = open(records("[{\"id\":" + sel + ",\"parentId\":1,\"fileName\":\"选中\",\"isFolder\":true}]"));
        waitFor(() -> f.items.size() == 1);
        f.onItemClick(null, 0);
        assertEquals("不能移动到已选文件夹内部", ShadowToast.getTextOfLatestToast());
        // The path stack still holds only the root entry, so navigation did not happen.
        assertEquals(1, f.pathStack.size());
        assertFalse(f.currentFolderId == sel);
    }
}
