/*
 * Drives MyFolderActivity under Robolectric against a PrintServiceStub that holds files per user.
 * Each test seeds files through FileRoutes and opens the activity on the root folder. It reads the
 * rows by laying out the RecyclerView, then taps rows, bottom menus, input dialogs and the
 * toolbar. Results are checked on both sides: the names the server stores and the rows the screen
 * shows. logIn signs in one fixed number before any screen opens, so every seeded file and every
 * screen request acts on that user's files. The main looper is paused, so results that depend on a
 * reply are polled through waitFor rather than read at once.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.AgreementDialog;
import app.folder.FolderFragment;
import stubserver.FileRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;

/**
 * My folders against the stand-in's per-user files: browse level by level, create, rename,
 * delete one and several, and send files to the print list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MyFolderActivityTest {

    /**
     * One user for the whole class: addFile and files.names are keyed on this number, so it must
     * be the one logIn signs in.
     */
    static final String PHONE = "13900007777";
    PrintServiceStub server;
    FileRoutes files;
    MyFolderActivity activity;

    @Before
    public void logIn() throws Exception {
        // Runs before the server starts. Then the stub is started for the app, the user is signed
        // in, and only after that is FileRoutes bound to the running server.
        SignIn.freshState();
        server = new PrintServiceStub().startForApp();
        SignIn.logIn(server, PHONE);
        files = FileRoutes.of(server);
    }

    @After
    public void stop() {
        // Each test builds its own stub in logIn, so each one is stopped here.
        server.stop();
    }

    /** The folder screen as the print list opens it, on the root folder. */
    FolderFragment open() {
        // The "id" extra is the folder the screen opens, and FileRoutes.ROOT makes it the user's
        // top level.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFolderActivity.class)
                .putExtra("id", FileRoutes.ROOT);
        // setup() takes the activity through create, start and resume, so its fragmentStack
        // already holds the root fragment when shown() peeks.
        activity = Robolectric.buildActivity(MyFolderActivity.class, intent).setup().get();
        return shown();
    }

    FolderFragment shown() {
        // Takes whatever fragment is on top of the stack and waits for its folderInfo, so rows
        // read afterwards belong to that folder and not to an empty list that has not loaded yet.
        FolderFragment f = activity.fragmentStack.peek();
        waitFor(() -> f.folderInfo != null);
        return f;
    }

    List<String> rows(FolderFragment f) {
        return names(f.getView().findViewById(R.id.rvFolder));
    }

    /** The names a file list shows, files and folders. */
    public static List<String> names(RecyclerView list) {
        // A RecyclerView makes children only once it is measured and laid out, so it is laid out
        // here at a fixed 1080 by 1920 before reading; rows beyond that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_file_name);
            // A child is either a file row or a folder row: the file name view is tried first, and
            // the folder name view is used when the file name view is absent.
            if (name == null) name = list.getChildAt(i).findViewById(R.id.tv_folder_name);
            out.add(name.getText().toString());
        }
        return out;
    }

    View row(FolderFragment f, int i) {
        // Called only for its layout side effect, so the child at index i exists; i is the
        // on-screen position, in the same order that rows returns.
        rows(f);
        return ((RecyclerView) f.getView().findViewById(R.id.rvFolder)).getChildAt(i);
    }

    /** Taps the item of the open bottom menu with this text. */
    public static void menu(String text) {
        // Looks in the most recently shown dialog. Every item whose text matches is clicked, and
        // nothing happens if none matches.
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = items.getChildAt(i).findViewById(R.id.item_text);
            if (item.getText().toString().equals(text)) item.performClick();
        }
    }

    /**
     * Fills the latest dialog's edit text and presses its right button; used for both the
     * new-folder prompt and the rename prompt.
     */
    public static void answerInput(String text) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.editText)).setText(text);
        input.findViewById(R.id.right_button).performClick();
    }

    @Test
    public void opensFoldersLevelByLevelAndBackGoesUp() {
        // This test passes -1 as the size when adding a folder; the returned id is the new
        // folder's and becomes b.pdf's parent.
        int folder = files.addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        files.addFile(PHONE, folder, "b.pdf", 2048);
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        FolderFragment root = open();
        // Only the root's two entries appear, because b.pdf sits inside the folder.
        assertEquals(Arrays.asList("资料", "a.pdf"), rows(root));
        assertEquals(View.GONE, root.getHintLayout().getVisibility());   // no loading hint over the list

        // Tapping a folder row pushes a new fragment, so shown() now returns the inner one and
        // waits for its listing.
        row(root, 0).findViewById(R.id.file_container).performClick();
        FolderFragment inner = shown();
        assertEquals(Arrays.asList("b.pdf"), rows(inner));

        // The first back pops the inner fragment and leaves the activity open; only a back on the
        // root finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        waitFor(() -> activity.fragmentStack.peek() == root);
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepsAFileOfThePrintListInTheOpenFolder() {
        int folder = files.addFile(PHONE, FileRoutes.ROOT, "资料", -1);
        // The add_to_my_folder type, together with a file name and storage id, opens the screen in
        // the mode that stores that file in the folder the user picks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFolderActivity.class)
                .putExtra("id", 1).putExtra("parentid", 1).putExtra("type", "add_to_my_folder")
                .putExtra("file_name", "合同.pdf").putExtra("file_storage_id", 55);
        activity = Robolectric.buildActivity(MyFolderActivity.class, intent).setup().get();
        // Opens the first row, which is the only folder, and waits for its listing; the toolbar's
        // right text then saves the file into that folder.
        row(shown(), 0).findViewById(R.id.file_container).performClick();
        shown();
        activity.findViewById(R.id.right_text).performClick();
        // Success is checked on the server: the file's name must appear among that folder's names.
        waitFor(() -> files.names(PHONE, folder).contains("合同.pdf"));
    }

    @Test
    public void createsAFolderButNotOneWithoutAName() {
        FolderFragment root = open();
        root.getView().findViewById(R.id.llCreateFolder).performClick();
        // An empty name is refused with a toast and the prompt stays open, so the same dialog
        // takes the second answer.
        answerInput("");
        assertEquals("文件夹名字不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        answerInput("作业");
        // The folder must reach the server first; the rows are polled separately because they
        // refresh only after the reply arrives.
        waitFor(() -> files.names(PHONE, FileRoutes.ROOT).contains("作业"));
        waitFor(() -> rows(root).contains("作业"));
    }

    @Test
    public void renamesAndDeletesTheLastFileFromTheRowMenu() {
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        FolderFragment root = open();

        // The row's more button opens a bottom menu; its rename item leads to an input dialog that
        // takes the new name.
        row(root, 0).findViewById(R.id.file_more_button).performClick();
        menu("重命名");
        answerInput("合同.pdf");
        waitFor(() -> rows(root).equals(Arrays.asList("合同.pdf")));

        row(root, 0).findViewById(R.id.file_more_button).performClick();
        menu("删除");
        // Delete asks for confirmation, and its right button confirms. The wait holds until both
        // the server's root and the shown list are empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        waitFor(() -> files.names(PHONE, FileRoutes.ROOT).isEmpty() && rows(root).isEmpty());
    }

    @Test
    public void deletesSeveralAndSendsSelectedFilesToPrint() {
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        files.addFile(PHONE, FileRoutes.ROOT, "b.docx", 1024);
        files.addFile(PHONE, FileRoutes.ROOT, "c.pdf", 1024);
        FolderFragment root = open();
        // The right toolbar text cycles: 多选 enters multi-select and shows 全选, 全选 checks all and
        // shows 全不选, and 全不选 clears the checks and shows 全选 again.
        activity.findViewById(R.id.right_text).performClick();       // 多选
        assertEquals("全选", ((TextView) activity.findViewById(R.id.right_text)).getText().toString());
        activity.findViewById(R.id.right_text).performClick();       // 全选
        activity.findViewById(R.id.right_text).performClick();       // 全不选: 全选 comes next
        assertEquals("全选", ((TextView) activity.findViewById(R.id.right_text)).getText().toString());

        // Nothing is checked at this point, so printSelected only shows a dialog.
        root.printSelected();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Checks the first two files directly on the fragment's data, bypassing the row views,
        // then picks 立即打印 from the menu.
        root.files.get(0).setChecked(true);
        root.files.get(1).setChecked(true);
        root.printSelected();
        menu("立即打印");
        // Print log ids 1 and 2 are the two sends in list order; waiting for id 2 means both have
        // arrived.
        waitFor(() -> PrintRoutes.of(server).log(2) != null);
        assertEquals("a.pdf", PrintRoutes.of(server).log(1).fileName);
        assertEquals("b.docx", PrintRoutes.of(server).log(2).fileName);
        // After sending, an AgreementDialog appears and the list has left multi-select, so both
        // boxes are checked again before the delete.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        assertTrue(!root.files.get(0).isChecked());     // the list left multi-select
        root.files.get(0).setChecked(true);
        root.files.get(1).setChecked(true);

        root.printSelected();
        menu("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        // Of the three files, only c.pdf, the one never checked, remains on the server.
        waitFor(() -> files.names(PHONE, FileRoutes.ROOT).equals(Arrays.asList("c.pdf")));
    }

    @Test
    public void toolbarGoesBackToMultiSelectAfterDeletingTheSelectedFiles() {
        files.addFile(PHONE, FileRoutes.ROOT, "a.pdf", 1024);
        FolderFragment root = open();
        // The toolbar view is kept so its text can be polled after the delete empties the list.
        TextView right = activity.findViewById(R.id.right_text);
        right.performClick();
        right.performClick();
        assertEquals("全不选", right.getText().toString());
        // Here the fragment's print button opens the menu whose 删除 item is chosen.
        root.getView().findViewById(R.id.print).performClick();
        menu("删除");
        ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
        waitFor(() -> files.names(PHONE, FileRoutes.ROOT).isEmpty());
        waitFor(() -> "多选".equals(right.getText().toString()));
    }
}
