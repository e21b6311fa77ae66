/*
 * Drives the choice screen twice, first as a province list and then as a school list for the
 * chosen province, against a stub print service seeded with three schools in two provinces. Each
 * pick finishes the screen and leaves a sticky ChoseItemEvent on the default EventBus. The test
 * reads and removes that event so the second pick is not confused with the first. The school part
 * also checks the search box filter and its clear button.
 */
package com.fenvonix.fastprint.ui.activity;

import static com.fenvonix.fastprint.ui.activity.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.ChoseItemEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.util.SpUtils;
import stubserver.PrintServiceStub;

/**
 * Choosing a province, then one of its schools, as the education step asks for them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ChoseItemsActivityTest {

    private PrintServiceStub stub;

    @Before
    public void setUp() throws Exception {
        // Clears cached preference instances so values from an earlier test do not carry into this
        // one.
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        // Only two schools sit under 北京市, so the school list for that province should hold exactly
        // those two, with 天津大学 left out.
        DeviceTestSupport.devices(stub)
                .addSchool("北京市", "北京理工大学")
                .addSchool("北京市", "北京大学")
                .addSchool("天津市", "天津大学");
        DeviceTestSupport.logIn(stub, "13800000004");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void tapRow(ChoseItemsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.login_recycler);
        // Runs pending main-looper work so the RecyclerView has laid out its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void provinceThenSchoolIsChosen() throws Exception {
        // as the education step opens it
        Intent next = new Intent().putExtra("type", "province_type");
        ChoseItemsActivity provinces = Robolectric.buildActivity(ChoseItemsActivity.class, next).setup().get();
        assertEquals("省份", provinces.toolbar.title.getText().toString());
        assertEquals(provinces.getResources().getStringArray(R.array.provinces).length, provinces.items.size());
        tapRow(provinces, 0);
        assertTrue(provinces.isFinishing());
        // removeStickyEvent both returns the event and clears it, so the school pick below is read
        // fresh.
        assertEquals("北京市", EventBus.getDefault().removeStickyEvent(ChoseItemEvent.class).item);

        next = new Intent().putExtra("type", "school_type").putExtra("province", "北京市");
        ChoseItemsActivity schools = Robolectric.buildActivity(ChoseItemsActivity.class, next).setup().get();
        assertEquals("学校", schools.toolbar.title.getText().toString());
        // School rows arrive from the service asynchronously, so the list is polled rather than
        // read right after setup.
        waitFor(() -> schools.items.size() == 2);
        assertEquals(List.of("北京理工大学", "北京大学"), schools.items);

        EditText search = schools.findViewById(R.id.login_account_et);
        search.setText("理工");
        assertEquals(List.of("北京理工大学"), schools.items);
        ((TextView) schools.findViewById(R.id.choose_data_clear)).performClick();
        assertEquals(2, schools.items.size());
        // "北京大" is not a contiguous part of "北京理工大学", so only "北京大学" remains and becomes row 0.
        search.setText("北京大");
        tapRow(schools, 0);

        assertTrue(schools.isFinishing());
        assertEquals("北京大学", EventBus.getDefault().removeStickyEvent(ChoseItemEvent.class).item);
    }
}
