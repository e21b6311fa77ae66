/*
 * Drives the profile tab, tab 4 of MainActivity, under Robolectric with a paused looper. Each test
 * runs against a PrintServiceStub started after SignIn.freshState has cleared the sign-in state.
 * Logged-out tests check the placeholder texts and that the wallet row and the tip start
 * AutoLoginActivity. Logged-in tests log PHONE in on the stub and credit its wallet, then poll
 * with waitFor until the profile, loaded asynchronously, reaches the views. Taps on the portrait,
 * the album choice and the code row are checked through the intents read back from the activity
 * shadow.
 */
package app.folder;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonix.fastprint.AppTest;
import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.ui.activity.AutoLoginActivity;
import com.fenvonix.fastprint.ui.activity.ComputerCodeActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import dialog.ChoiceDialog;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

/**
 * The profile tab: logged out it offers the login; logged in it shows the user from the service,
 * and a picked picture becomes the avatar.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ProfileFragmentTest {

    /**
     * Used both to log in on the stub and to credit its wallet, so the mobile text shown must
     * equal it.
     */
    static final String PHONE = "13900009999";
    PrintServiceStub server;

    @Before
    public void start() throws Exception {
        // Runs before the stub starts, so no login or profile kept from an earlier test reaches
        // this one.
        SignIn.freshState();
        server = new PrintServiceStub().startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Reads a TextView's current text by id; the cast throws if the id names another kind of view.
     */
    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutOffersTheLogin() {
        MainActivity main = AppTest.openTab(4);
        assertEquals("未登录", text(main, R.id.nickname_text));
        assertEquals("您还未登录，请登录>>", text(main, R.id.tip_text));
        AppTest.assertShows(main.findViewById(R.id.nickname_text));
        // Logged out, the wallet row routes to the login screen instead, read back as the next
        // started activity.
        main.findViewById(R.id.wallet_layout).performClick();
        assertEquals(AutoLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTipOpensTheLogin() {
        MainActivity main = AppTest.openTab(4);
        AppTest.tap(main.findViewById(R.id.tip_text));
        assertEquals(AutoLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheUserAndAPickedPictureBecomesTheAvatar() throws Exception {
        SignIn.logIn(server, PHONE);
        WalletRoutes.of(server).credit(PHONE, 12.34);
        MainActivity main = AppTest.openTab(4);
        // The balance comes from the stub asynchronously, and the view shows it with two decimals,
        // so a credit of 12.34 appears as "12.34".
        waitFor(() -> text(main, R.id.balance_text).equals("12.34"));
        assertEquals(12.34, UserInfoManager.getInstance().getBalance(), 0);   // kept as received
        assertEquals(PHONE, text(main, R.id.mobile_text));
        AppTest.assertShows(main.findViewById(R.id.nickname_text));
        AppTest.assertShows(main.findViewById(R.id.mobile_text));

        main.findViewById(R.id.portrait).performClick();
        // Tapping the portrait raises a ChoiceDialog, which is the latest dialog shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ChoiceDialog);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        // Three arbitrary bytes are enough, since the test only checks where the picture ends up,
        // not its content.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ((ProfileFragment) main.tabs[4]).onSingleSelected(true, picture.getPath());
        // The selection callback is called directly, as the picker would call it; the avatar path
        // changes asynchronously and keeps the picked file's name.
        waitFor(() -> UserInfoManager.getInstance().getUserImg().endsWith("/me.jpg"));
        assertTrue(UserInfoManager.getInstance().getUserImg().contains("/files/avatar/"));
    }

    @Test
    public void theAlbumOpensThePictureSelector() throws Exception {
        SignIn.logIn(server, PHONE);
        MainActivity main = AppTest.openTab(4);
        main.findViewById(R.id.portrait).performClick();
        // The dialog's content view; its first child group holds the choices, and the first of
        // those is the album.
        ViewGroup choices = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // the library drops a tap within 600 ms of its last one, an earlier test's too
        Field lastTap = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        // The field is static, so null stands for the instance; a negative time keeps the next tap
        // clear of the window whatever the test clock reads.
        lastTap.setLong(null, -600);
        ((ViewGroup) choices.getChildAt(0)).getChildAt(0).performClick();   // 相册
        // The started component is looked up in the package manager, so the theme checked is the
        // one the manifest declares.
        ComponentName album = shadowOf(main).getNextStartedActivity().getComponent();
        assertEquals(com.luck.picture.lib.R.style.Base_Theme_NoActionBar,
                main.getPackageManager().getActivityInfo(album, 0).getThemeResource());   // declared, as the library gives it
    }

    @Test
    public void theComputerCodeIsKeptWhenTheProfileReloads() throws Exception {
        SignIn.logIn(server, PHONE);
        WalletRoutes.of(server).credit(PHONE, 1);
        MainActivity main = AppTest.openTab(4);
        // Tapping the code row only after the profile has loaded means the code screen opens with
        // whatever that load set.
        waitFor(() -> text(main, R.id.balance_text).equals("1.00"));    // the profile loaded
        main.findViewById(R.id.code_layout).performClick();
        // The code screen is built from the intent the tap started, so it opens as the app would
        // open it.
        ComputerCodeActivity code = Robolectric.buildActivity(ComputerCodeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        code.codeInput.setText("246810");
        code.findViewById(R.id.submit).performClick();
        waitFor(() -> "246810".equals(UserInfoManager.getInstance().getClientCode()));   // 操作成功

        // A second credit makes the reloaded balance differ, 1 + 1 giving "2.00", so waiting for
        // it proves a fresh profile load.
        WalletRoutes.of(server).credit(PHONE, 1);
        MainActivity again = AppTest.openTab(4);
        waitFor(() -> text(again, R.id.balance_text).equals("2.00"));   // the profile reloaded
        again.findViewById(R.id.code_layout).performClick();
        // The code row hands the kept code to its screen as the "code" extra, so it must have
        // survived the reload.
        assertEquals("246810", shadowOf(again).getNextStartedActivity().getStringExtra("code"));
    }
}
