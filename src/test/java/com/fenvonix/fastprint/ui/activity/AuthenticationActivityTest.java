/*
 * Walks a logged-in user through AuthenticationActivity against the print-service stub: the
 * identity step, the education step with its pickers, the student step, and the status screen.
 * Picker results are delivered by calling a fragment's onSingleSelected with a file written to the
 * cache directory. List screens are built from the intent the activity recorded and then tapped.
 * AuthRoutes reads back what the stub saved for the number, so each step is checked both on screen
 * and on the stub. The helpers at the end find dialog views by their text or type.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.SignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.bean.constant.API;
import com.fenvonix.fastprint.bean.response.UserInfoBean;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserInfoManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AuthRoutes;
import stubserver.DeviceRoutes;
import stubserver.PrintServiceStub;

/**
 * Real-name and student authentication, and the status screen, as a logged-in user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AuthenticationActivityTest {

    private static final String PHONE = "13800000011";
    private PrintServiceStub stub;
    /**
     * Kept so tearDown can destroy the last launched screen; launch replaces it on each call.
     */
    private ActivityController<AuthenticationActivity> controller;

    @Before
    public void setUp() throws Exception {
        SignIn.freshState();
        stub = new PrintServiceStub().startForApp();
        SignIn.logIn(stub, PHONE);
    }

    @After
    public void tearDown() {
        // Still null when a test fails before launching anything.
        if (controller != null) controller.destroy();
        stub.stop();
    }

    private AuthenticationActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(AuthenticationActivity.class, intent).setup();
        // setup() leaves work posted to the paused looper. Idling here lets that work, such as
        // fragment transactions, run before the test inspects the screen.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private File picture(String name) throws Exception {
        // Needs launch to have run first, because the file goes in the launched screen's cache
        // directory. Tests check only how the stub's saved path ends.
        File file = new File(controller.get().getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        return file;
    }

    private static void tapRow(ChoseItemsActivity list, int position) {
        // The first idle lays out the list so that a view holder exists for the position; without
        // it findViewHolderForAdapterPosition returns null and the click throws. The second idle
        // runs whatever the click posts.
        ShadowLooper.idleMainLooper();
        ((RecyclerView) list.findViewById(R.id.login_recycler))
                .findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void realNameFromTheIdCardPicture() throws Exception {
        AuthenticationActivity activity = launch(new Intent());
        assertTrue(activity.identityFragment.isVisible());
        activity.findViewById(R.id.btn_auth).performClick();
        // An empty form is refused on screen with a toast, and nothing reaches the stub.
        assertEquals("请补充完整个人信息！", ShadowToast.getTextOfLatestToast());
        assertTrue(AuthRoutes.of(stub).saved(PHONE).isEmpty());

        // the picker's answer: the picture taken of the card
        AuthRoutes.of(stub).holdIdCard(PHONE, "张三", "11010119900307123X");
        // The stub now recognises PHONE's next card picture as this name and number.
        // onSingleSelected receives the file the way the picker would hand it over.
        activity.identityFragment.onSingleSelected(true, picture("card.jpg").getPath());
        EditText name = activity.findViewById(R.id.et_name), number = activity.findViewById(R.id.et_id_number);
        // The recognition answer arrives asynchronously, so the name is awaited; the number comes
        // with the same answer.
        waitFor(() -> "张三".equals(name.getText().toString()));
        assertEquals("11010119900307123X", number.getText().toString());

        // A complete identity step moves on to education. By then the stub has saved the name, the
        // number and the card file's path.
        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> activity.educationFragment.isAdded());
        Map<String, Object> saved = AuthRoutes.of(stub).saved(PHONE);
        assertEquals("张三", saved.get("name"));
        assertEquals("11010119900307123X", saved.get("idcard"));
        assertTrue(String.valueOf(saved.get("idcardFile")).endsWith("/card.jpg"));
    }

    @Test
    public void recognitionWithoutNameKeepsTheFormAndAWrongNumberIsRefused() throws Exception {
        AuthenticationActivity activity = launch(new Intent());
        // Without holdIdCard the recognition gives no name, so a toast asks for a proper card
        // picture and the form stays empty.
        activity.identityFragment.onSingleSelected(true, picture("blurred.jpg").getPath());
        waitFor(() -> "请上传正确的身份证图片".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_name)).setText("李四");
        ((EditText) activity.findViewById(R.id.et_id_number)).setText("12345");
        // A five-digit number fails the format check, and the education step is never added.
        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> "身份证号码格式不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.educationFragment.isAdded());
    }

    @Test
    public void studentAuthenticationEndsPending() throws Exception {
        // Two schools in one province: row 0 of the province list is that province, and row 1 of
        // the school list is the second school, which is the one the stub saves later.
        DeviceRoutes.of(stub).addSchool("北京市", "北京大学").addSchool("北京市", "清华大学");
        AuthenticationActivity activity = launch(new Intent());
        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_id_number)).setText("11010119900307123X");
        activity.findViewById(R.id.btn_auth).performClick();
        waitFor(() -> activity.educationFragment.isVisible());

        // the next step is refused without a school
        activity.findViewById(R.id.fm_education_auth_next_button).performClick();
        assertEquals("请选择学校！", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fm_education_auth_province_layout).performClick();
        // The province list is a ChoseItemsActivity started by the activity. It is built from the
        // recorded intent and its first row is tapped.
        Intent next = shadowOf(activity).getNextStartedActivity();
        tapRow(Robolectric.buildActivity(ChoseItemsActivity.class, next).setup().get(), 0);
        assertEquals("北京市", ((TextView) activity.findViewById(R.id.fm_education_auth_province_view)).getText().toString());
        activity.findViewById(R.id.fm_education_auth_school_layout).performClick();
        // The school list receives the chosen province as an extra and loads its rows from the
        // stub, so the test waits for both rows before tapping.
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("北京市", next.getStringExtra("province"));
        ChoseItemsActivity schools = Robolectric.buildActivity(ChoseItemsActivity.class, next).setup().get();
        waitFor(() -> schools.items.size() == 2);
        tapRow(schools, 1);
        activity.findViewById(R.id.fm_education_auth_education_layout).performClick();
        // The education choice is a dialog, and its option is clicked by its visible text.
        clickText(ShadowDialog.getLatestDialog(), "本科");
        activity.findViewById(R.id.fm_education_auth_next_button).performClick();
        waitFor(() -> activity.studentFragment.isVisible());

        // student step: the card picture is required
        activity.findViewById(R.id.fm_student_auth_enrollment_time_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Picker value 2 gives the year two years before the current one. For a current year Y it
        // shows Y-2 followed by 年, and the stub saves the bare number Y-2.
        findPicker(picker.findViewById(android.R.id.content)).setValue(2);
        clickText(picker, "确定");
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        assertEquals(year + "年", ((TextView) activity.findViewById(R.id.fm_student_auth_enrollment_time_view)).getText().toString());
        ((EditText) activity.findViewById(R.id.fm_student_auth_major_view)).setText("计算机");
        ((EditText) activity.findViewById(R.id.fm_student_auth_schoolnum_view)).setText("2301");
        // Major and student number alone are not enough; the student card picture is still
        // required.
        activity.findViewById(R.id.fm_student_auth_submit_button).performClick();
        assertEquals("请上传学生证照片", ShadowToast.getTextOfLatestToast());

        activity.studentFragment.onSingleSelected(true, picture("student.jpg").getPath());
        // The picture is handled off the click, so the test waits for studentCardFile before
        // submitting again.
        waitFor(() -> activity.studentFragment.studentCardFile != null);
        activity.findViewById(R.id.fm_student_auth_submit_button).performClick();
        waitFor(() -> activity.statusFragment != null && activity.statusFragment.isVisible());
        assertEquals("返回个人中心", activity.statusFragment.actionButton.getText().toString());
        // The submission leaves the user pending: the status screen offers the way back to the
        // profile, and the stub records status 1.
        assertEquals(MyState.CERTIFIED_ING, UserStatus.getInstance().getMyState());

        Map<String, Object> saved = AuthRoutes.of(stub).saved(PHONE);
        assertEquals("清华大学", saved.get("school"));
        assertEquals("本科", saved.get("education"));
        assertEquals(String.valueOf(year), saved.get("enrollmentTime"));
        assertEquals(1, saved.get("status"));
        assertTrue(String.valueOf(saved.get("studentCardFile")).endsWith("/student.jpg"));
    }

    /** The user's state as the app reads it from USER_INFO, then the extra the profile passes. */
    private Intent statusIntent() throws Exception {
        // Uses a plain OkHttpClient instead of the app's client. The answer is fed to
        // UserInfoManager so that UserStatus reflects the stub's review before the status extra is
        // chosen.
        String body = new OkHttpClient().newCall(new Request.Builder().url(API.USER_INFO)
                .header("Authorization", TokenManager.getInstance().getBearerToKen()).build()).execute().body().string();
        UserInfoManager.getInstance().update(new Gson().fromJson(body, UserInfoBean.class));
        MyState state = UserStatus.getInstance().getMyState();
        Intent intent = new Intent();
        // CERTIFIED_COMPLETE maps to the success extra and CERTIFIED_ING to the pending one; every
        // other state maps to failure.
        intent.putExtra("status", state == MyState.CERTIFIED_COMPLETE ? "SUCCESS_STATE"
                : state == MyState.CERTIFIED_ING ? "AUTH_ING_STATE" : "FAIL_STATE");
        return intent;
    }

    private static int iconOf(AuthenticationActivity activity) {
        // The icon is identified by the resource that its background drawable was created from.
        return shadowOf(activity.statusFragment.statusIcon.getBackground()).getCreatedFromResId();
    }

    @Test
    public void statusShowsFailureWithItsReasonThenRetries() throws Exception {
        // Review status 3 with a reason gives the failure icon and shows the reason. In these
        // tests status 2 gives success and status 1 gives pending.
        AuthRoutes.of(stub).review(PHONE, 3, "学生证照片不清晰");
        AuthenticationActivity activity = launch(statusIntent());
        assertEquals(R.drawable.icon_fail, iconOf(activity));
        assertEquals(View.VISIBLE, activity.statusFragment.reasonLayout.getVisibility());
        assertEquals("学生证照片不清晰", activity.statusFragment.reasonText.getText().toString());
        // On the failed screen, the button starts over at the identity step.
        activity.statusFragment.actionButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.identityFragment.isVisible());
    }

    @Test
    public void statusShowsSuccessAndPending() throws Exception {
        AuthRoutes.of(stub).review(PHONE, 2, null);
        AuthenticationActivity activity = launch(statusIntent());
        assertEquals(R.drawable.icon_success, iconOf(activity));
        assertEquals(View.GONE, activity.statusFragment.reasonLayout.getVisibility());
        activity.statusFragment.actionButton.performClick();
        assertTrue(activity.isFinishing());
        // Destroyed here before the relaunch, because launch overwrites controller and tearDown
        // destroys only the last one.
        controller.destroy();

        AuthRoutes.of(stub).review(PHONE, 1, null);
        activity = launch(statusIntent());
        assertEquals(R.drawable.icon_ing, iconOf(activity));
        assertEquals("返回个人中心", activity.statusFragment.actionButton.getText().toString());
    }

    private static void clickText(Dialog dialog, String text) {
        // Searches the dialog's whole decor view and fails, with the text as the message, if no
        // view shows that text. The idle after the click runs whatever the click posts.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        // Depth-first, the first match wins, and only a TextView whose full text is exactly equal
        // matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        // Never descends into a ListView or NumberPicker, so text inside them is not matched.
        if (view instanceof ViewGroup && !(view instanceof ListView) && !(view instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first NumberPicker. It returns null when the tree has none, and
     * the caller then fails on setValue.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
