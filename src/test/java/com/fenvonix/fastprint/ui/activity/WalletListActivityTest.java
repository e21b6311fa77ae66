/*
 * Tests WalletListActivity's balance log. Crediting 1 through 25 creates 25 entries. The first
 * page shows 20, and a load-more brings the remaining 5. The newest entry is then opened in
 * WalletDetailsActivity, built from the intent the list recorded. Other tests make the page route
 * fail during load-more, and show the hint for an empty log.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.util.SpUtils;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WalletListActivityTest {

    private static final String PHONE = "13800000003";
    private PrintServiceStub stub;

    @Before
    public void signIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, PHONE);
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void logListsPagesLoadsMoreAndOpensAnEntry() {
        for (int i = 1; i <= 25; i++) {
            // Credits of 1, 2, …, 25 add up to 325. That is the running balance after the newest
            // entry.
            WalletRoutes.of(stub).credit(PHONE, i);
        }
        WalletListActivity activity = Robolectric.buildActivity(WalletListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // The first page holds 20 of the 25 entries.
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 20);

        SmartRefreshLayout refresh = activity.findViewById(R.id.smart_refresh_layout);
        SignedIn.waitFor(() -> refresh.getState() == RefreshState.None);   // else load-more is ignored
        refresh.autoLoadMore();
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 25);

        // Position 0 holds the newest entry, the credit of 25.
        TextView firstTitle = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        assertEquals("余额新增", firstTitle.getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // after_money is the balance after that credit: 25·26/2 = 325.
        assertEquals(325.0, detail.getDoubleExtra("after_money", 0), 0);

        WalletDetailsActivity details = Robolectric.buildActivity(WalletDetailsActivity.class, detail).setup().get();
        TextView number = details.findViewById(R.id.tv_file_name);
        // The details screen fills its number only after its own request returns, so the test
        // waits for non-empty text before asserting.
        SignedIn.waitFor(() -> number.getText().length() > 0);
        assertEquals("+25.0", ((TextView) details.findViewById(R.id.tv_item_amount)).getText().toString());
        assertEquals("XZ25", number.getText().toString());
    }

    @Test
    public void aNetworkErrorEndsTheLoadMore() {
        for (int i = 1; i <= 25; i++) {
            WalletRoutes.of(stub).credit(PHONE, i);
        }
        WalletListActivity activity = Robolectric.buildActivity(WalletListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smart_refresh_layout);
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None);
        // This route is replaced after the first page has loaded. From now on, requests for later
        // pages fail inside the server.
        stub.route("GET", "/api/biz/app/wallet/page", req -> { throw new IllegalStateException("down"); });
        refresh.autoLoadMore();
        // The failure is reported with a toast. The second wait checks that the layout leaves the
        // loading state rather than staying stuck.
        SignedIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        SignedIn.waitFor(() -> refresh.getState() == RefreshState.None);
    }

    @Test
    public void emptyLogShowsTheEmptyHint() {
        WalletListActivity activity = Robolectric.buildActivity(WalletListActivity.class).setup().get();
        // With no credits, the log is empty and the hint layout shows.
        SignedIn.waitFor(() -> activity.getHintLayout().isShow());
        assertEquals("暂无数据", activity.getHintLayout().textView.getText().toString());
    }
}
