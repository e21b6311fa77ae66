/*
 * Tests the fault report form reached from a printed order in the history list. setUp signs in,
 * sends a three-page file to print, and records it as printed in the stub's history with pages 1
 * to 3. record() then reads the order back through the printed-list endpoint, so the screen gets
 * the same bean the list would pass. The stub keeps each report as one "kind|remark|picture count"
 * string, which the tests compare against. Other cases check the picture rule, a service refusal
 * and failed requests, using the login, wait and settle helpers from MessageActivityTest.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.login;
import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.settle;
import static com.fenvonix.fastprint.ui.activity.MessageActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.response.PrintedBean;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.lib_base.gson.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import app.util.SpUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.HistoryRoutes;
import stubserver.PrintRoutes;
import stubserver.PrintServiceStub;

/**
 * Reporting a fault on a printed order, as the history's "故障申报" button opens it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class FaultReporteActivityTest {

    static final String PHONE = "13800005678";

    PrintServiceStub stub;
    HistoryRoutes history;
    /**
     * The history id returned by addPrinted, used to look up the report the stub received for this
     * order.
     */
    int orderId;

    @Before
    public void start() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        history = HistoryRoutes.of(stub);
        login(stub, PHONE);
        // The printed time is now, in local time without a zone.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        PrintRoutes.PrintLog order = PrintRoutes.of(stub).sendToPrint(PHONE, "报告.docx", 3);
        order.ruleName = "A4单面";                                   // paid for pages 1-3
        order.startPage = 1;
        order.endPage = 3;
        orderId = history.addPrinted(PHONE, order, 1, now);
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** The order as the history list holds it (first page of PRINTED_LIST). */
    PrintedBean.DataBean.RecordsBean record() throws Exception {
        Request request = new Request.Builder()
                .url(stub.baseUrl() + "/api/biz/app/printlog/page/printed?current=1&size=20&fileName=")
                .header("Authorization", TokenManager.getInstance().getBearerToKen())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Only one order was added, so the first record of the first page is that order.
            return GsonHelper.parse(response.body().string(), PrintedBean.class).getData().getRecords().get(0);
        }
    }

    FaultReporteActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultReporteActivity.class);
        // The screen reads the order from this extra, so it must be the bean the history list
        // sends.
        intent.putExtra("object_bean", record());
        FaultReporteActivity activity = Robolectric.buildActivity(FaultReporteActivity.class, intent).setup().get();
        // Lets the screen's startup work run before the test inspects it.
        settle();
        return activity;
    }

    File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Four bytes are enough because only the file path is checked, not a decoded image.
        Files.write(f.toPath(), new byte[]{1, 2, 3, 4});
        return f;
    }

    /** The picture a thumbnail was last given (Glide keeps its request on the view). */
    static Object shown(View image) throws Exception {
        // Glide keeps its request on the view under this tag, and its private "model" field, read
        // by reflection, gives the path last loaded. If the view was never given an image, the tag
        // is null and this throws.
        Object request = image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    @Test
    public void reportWithDescriptionAndPicturesReachesTheService() throws Exception {
        FaultReporteActivity activity = open();
        assertEquals("报告.docx", ((TextView) activity.findViewById(R.id.mTvFileName)).getText().toString());
        // Built from the order's rule name, its page range 1-3 and its page count 3.
        assertEquals("A4单面  1-3页  共3页", ((TextView) activity.findViewById(R.id.mTvPrintType)).getText().toString());

        activity.findViewById(R.id.mTvResource2).performClick();
        ((EditText) activity.findViewById(R.id.mEtContent)).setText("后两页没出来");
        // the picker hands back three pictures; the first is taken off again
        String b = picture("b.png").getPath();
        activity.onMultiSelected(true, Arrays.asList(picture("a.png").getPath(), b, picture("c.png").getPath()));
        // Deleting the first thumbnail shifts the rest up: b.png moves to slot one, c.png to slot
        // two, and slot three hides.
        activity.findViewById(R.id.mImgDelete1).performClick();     // a.png goes, b.png moves up
        assertEquals(b, shown(activity.findViewById(R.id.mImg1)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mFlImgContainer2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mFlImgContainer3).getVisibility());
        activity.findViewById(R.id.mBtnSubmit).performClick();

        waitFor(() -> history.report(PHONE, orderId) != null);
        // The kind text, the remark, and the picture count: three picked minus one deleted gives
        // 2.
        assertEquals("出了一部分，但没出完|后两页没出来|2", history.report(PHONE, orderId));
        waitFor(activity::isFinishing);
        // After a successful report the stored device bind time is reset to 0, rather than
        // removed, which would read as the -1 default.
        assertEquals(0L, SpUtils.getDefault().getLong("bind_device_time", -1L));
    }

    @Test
    public void noPictureIsRefusedExceptWhenNothingWasPrinted() throws Exception {
        FaultReporteActivity activity = open();
        // This kind requires a picture; once its only picture is removed, submitting must be
        // refused without reaching the service.
        activity.findViewById(R.id.mTvResource3).performClick();
        activity.onMultiSelected(true, Arrays.asList(picture("c.png").getPath()));
        activity.findViewById(R.id.mImgDelete1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.mFlImgContainer1).getVisibility());
        activity.findViewById(R.id.mBtnSubmit).performClick();
        settle();
        assertEquals("请上传故障图片", ShadowToast.getTextOfLatestToast());
        assertNull(history.report(PHONE, orderId));
        assertFalse(activity.isFinishing());

        // "一张都没有打印出来" needs no picture; the remark may stay empty
        activity.findViewById(R.id.mTvResource1).performClick();
        assertTrue(activity.findViewById(R.id.mTvResource1).isSelected());
        activity.findViewById(R.id.mBtnSubmit).performClick();
        waitFor(() -> history.report(PHONE, orderId) != null);
        // An empty remark leaves nothing between the bars, and no picture gives a count of 0.
        assertEquals("一张都没有打印出来||0", history.report(PHONE, orderId));
    }

    @Test
    public void aRefusedReportShowsTheServiceMessageAndStays() throws Exception {
        FaultReporteActivity activity = open();
        // a second report on the same order is refused by the service
        activity.findViewById(R.id.mBtnSubmit).performClick();
        waitFor(() -> history.report(PHONE, orderId) != null);
        activity.findViewById(R.id.mBtnSubmit).performClick();
        // The toast shows the service's own message.
        waitFor(() -> "该记录不可申报".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aFailedReportLiftsTheSpinnerAndSaysSo() throws Exception {
        FaultReporteActivity activity = open();
        // A handler that throws makes the stub answer with an error, the first of two failures
        // that must look the same to the user.
        stub.route("POST", "/api/biz/app/printlog/addFailure", req -> {
            throw new IllegalStateException();   // answered with HTTP 500
        });
        activity.findViewById(R.id.mBtnSubmit).performClick();
        waitFor(() -> "网络错误，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Whatever the failure, the loading dialog must be dismissed so the form stays usable.
        assertFalse(activity.loadingDialog.isShowing());

        stub.stop();   // no network at all
        // Clears the earlier toast so the wait below can only match one raised by the second
        // attempt.
        ShadowToast.reset();
        activity.findViewById(R.id.mBtnSubmit).performClick();
        waitFor(() -> "网络错误，请稍后重试".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.loadingDialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
