/*
 * Tests the square tab, index 2 of MainActivity, against a PrintServiceStub filled through
 * SquareRoutes with banners and list items, each carrying a link and a type string. Setup clears
 * the SpUtils instances and the stored area so that no region is known, then logs PHONE in.
 * Teardown clears the area again, because DeviceInfoManager is a shared singleton. Tests open the
 * tab through an intent extra, poll the fragment's lists with waitFor, lay the RecyclerView out by
 * hand to read its rows, and follow taps into CommonWebViewActivity, checking which of token and
 * phone reach the page.
 */
package app.folder;

import static com.fenvonix.fastprint.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.SignIn;
import com.fenvonix.fastprint.bean.response.AreaInfoBean;
import com.fenvonix.fastprint.manager.DeviceInfoManager;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.ui.activity.CommonWebViewActivity;
import com.fenvonix.fastprint.ui.activity.MainActivity;
import com.fenvonix.lib_base.gson.GsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import stubserver.PrintServiceStub;
import stubserver.SquareRoutes;

/**
 * The square tab: its banner and list from the service, a tap opening the page.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SquareFragmentTest {

    static final String PHONE = "13900002222";
    PrintServiceStub server;

    @Before
    public void logIn() throws Exception {
        // Dropping cached preference instances keeps values written by earlier tests from being
        // read back here.
        SpUtils.instances.clear();
        // Starting with no area means the first load asks for no region; the region test depends
        // on this.
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
        server = new PrintServiceStub().startForApp();
        SignIn.logIn(server, PHONE);
    }

    @After
    public void stop() {
        server.stop();
        // resumeWithAnotherRegionLoadsThatRegion sets an area on the singleton; clearing it here
        // keeps it from reaching later tests in the same process.
        DeviceInfoManager.getInstance().setAreaInfoBean(null);
    }

    /** MainActivity opened on the square tab, as the screens that name index 2 open it. */
    static ActivityController<MainActivity> openSquare() {
        // MainActivity picks its first tab from the "index" extra; the tests check through
        // currentTab that 2 lands on the square.
        Intent intent = new Intent().putExtra("index", 2);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static SquareFragment square(MainActivity main) {
        // The cast fails with ClassCastException if slot 2 holds another fragment.
        return (SquareFragment) main.tabs[2];
    }

    static String names(SquareFragment f) {
        RecyclerView list = f.findViewById(R.id.recycler_view);
        // Measuring and laying the list out at a fixed 1080 by 1920 makes the adapter create and
        // bind the visible rows before they are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder out = new StringBuilder();
        // Each name is followed by a semicolon, so two rows named A and B give "A;B;".
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.square_name)).getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void squareShowsBannerAndListAndTapOpensPage() {
        // A null first argument adds the entry with no region, which the region test shows is
        // served whatever region is set.
        SquareRoutes.of(server).addBanner(null, "", "http://pages.example/banner", "2");
        SquareRoutes.of(server).addSquareItem(null, "文库", "", "http://pages.example/lib", "1");
        SquareRoutes.of(server).addSquareItem(null, "证件照", "", "http://pages.example/photo", "0");
        MainActivity main = openSquare().get();
        assertEquals(2, main.currentTab);
        SquareFragment f = square(main);
        // The banner and the list come in separate responses, so the wait covers both sizes before
        // either view is read.
        waitFor(() -> f.squareList.size() == 2 && f.bannerList.size() == 1);
        assertEquals(1, f.bannerView.getRealCount());
        assertEquals("文库;证件照;", names(f));

        RecyclerView list = f.findViewById(R.id.recycler_view);
        // Row 0 is the first item added, of type "1"; its intent carries that type and the current
        // access token.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals("1", extras.getString("type"));
        assertEquals(TokenManager.getInstance().getAccessToken(), extras.getString("token"));

        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, next).setup().get();
        WebView web = page.agentWeb.getWebCreator().getWebView();
        // For type "1" the page loads the link with the token and then the mobile number appended
        // as query parameters.
        assertEquals("http://pages.example/lib?token=" + TokenManager.getInstance().getAccessToken()
                + "&mobile=" + PHONE, shadowOf(web).getLastLoadedUrl());
    }

    /** A type "2" link gets the phone only; an item without a page opens nothing. */
    @Test
    public void linkTypesDecideWhatThePageGets() {
        SquareRoutes.of(server).addSquareItem(null, "打印店", "", "http://pages.example/shop", "2");
        // An empty link marks an item with no page.
        SquareRoutes.of(server).addSquareItem(null, "敬请期待", "", "", "1");
        MainActivity main = openSquare().get();
        SquareFragment f = square(main);
        waitFor(() -> f.squareList.size() == 2);
        // Called only for its layout side effect, so that rows exist for the clicks below.
        names(f);
        RecyclerView list = f.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        Bundle extras = shadowOf(main).getNextStartedActivity().getExtras();
        // A type "2" item passes the phone extra and leaves the token out.
        assertEquals(PHONE, extras.getString("phone"));
        assertNull(extras.getString("token"));
        list.getChildAt(1).performClick();
        // The item with an empty link starts nothing, so there is no next started activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The list follows the region the app knows: on coming back with another region it loads again. */
    @Test
    public void resumeWithAnotherRegionLoadsThatRegion() {
        // The no-region item is listed for every region; the region 7 item is listed only once
        // region 7 is known.
        SquareRoutes.of(server).addSquareItem(null, "文库", "", "http://pages.example/lib", "0");
        SquareRoutes.of(server).addSquareItem("7", "本校", "", "http://pages.example/school", "0");
        ActivityController<MainActivity> controller = openSquare();
        SquareFragment f = square(controller.get());
        // With no area set, only the no-region item is served, hence one entry.
        waitFor(() -> f.squareList.size() == 1);

        // Only the id is set; the fragment takes the region from it.
        AreaInfoBean area = GsonHelper.parse("{\"id\":7}", AreaInfoBean.class);
        DeviceInfoManager.getInstance().setAreaInfoBean(area);
        // Pausing and resuming runs the fragment's resume check, which sees the new area and loads
        // again.
        controller.pause().resume();
        waitFor(() -> f.squareList.size() == 2);
        // The fragment keeps the region id as a string.
        assertEquals("7", f.areaId);
        assertEquals("文库;本校;", names(f));
    }

    /** A pull to refresh with the service unreachable: the spinner stops and a toast says so. */
    @Test
    public void pullWithServiceUnreachableStopsSpinnerAndSaysSo() {
        SquareRoutes.of(server).addSquareItem(null, "文库", "", "http://pages.example/lib", "0");
        SquareFragment f = square(openSquare().get());
        waitFor(() -> f.squareList.size() == 1);
        // Idles the main looper for a second so that tasks queued by the first load run before the
        // server goes away.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        server.stop();
        // Set by hand, because the refresh is triggered by calling onRefresh and not by a drag.
        f.refreshLayout.setRefreshing(true);
        f.onRefresh(); // what the layout's refresh listener calls
        waitFor(() -> "网络不给力".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(f.refreshLayout.isRefreshing());
        // The failed reload leaves the list loaded earlier in place.
        assertEquals(1, f.squareList.size());
    }
}
