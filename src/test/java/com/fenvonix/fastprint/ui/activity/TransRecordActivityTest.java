/*
 * Tests TransRecordActivity's transfer history against the PrintServiceStub server. Transfers are
 * made beforehand with SignedIn.post, independent of the app. The screen is then opened, and its
 * RecyclerView rows are read once the records have arrived. The tests cover the title and signed
 * amount for each direction, paging at 20 records with a load-more for the rest, and the hint
 * shown when there are no records.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.manager.TokenManager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.util.SpUtils;
import stubserver.PrintServiceStub;
import stubserver.WalletRoutes;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TransRecordActivityTest {

    private static final String ME = "13800000004", OTHER = "13800000005";
    private PrintServiceStub stub;

    @Before
    public void signIn() throws Exception {
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        SignedIn.as(stub, ME);
    }

    @After
    public void stop() {
        stub.stop();
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // callers wait for the row before reading it.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void recordsShowWhatWasReceivedAndSent() throws Exception {
        // Element 0 of the space-joined pair is OTHER's access token, used to send a transfer as
        // that user.
        String other = SignedIn.login(stub, OTHER).split(" ")[0];
        WalletRoutes.of(stub).credit(OTHER, 10);
        WalletRoutes.of(stub).credit(ME, 10);
        // The uuid values are cast to int, which assumes the server stores them as Integer.
        int myId = (int) stub.account(ME).get("uuid"), otherId = (int) stub.account(OTHER).get("uuid");
        // OTHER sends 5 first, then ME sends 2. Newest records come first, so row 0 is the -2.0
        // sent and row 1 is the +5.0 received.
        SignedIn.post(stub, other, "/app/wallet/transfer", "money", "5", "targetId", String.valueOf(myId));
        SignedIn.post(stub, TokenManager.getInstance().getAccessToken(), "/app/wallet/transfer",
                "money", "2", "targetId", String.valueOf(otherId));

        TransRecordActivity activity = Robolectric.buildActivity(TransRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // The check needs both rows counted and row 1 laid out, otherwise text() would hit a null
        // view holder.
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("转让给 用户0005（13800000005）", text(list, 0, R.id.tv_title));
        assertEquals("-2.0", text(list, 0, R.id.tv_amount));
        assertEquals("来自 用户0005（13800000005）", text(list, 1, R.id.tv_title));
        assertEquals("+5.0", text(list, 1, R.id.tv_amount));
    }

    @Test
    public void loadMoreAddsThePageAfterTheFirst() throws Exception {
        SignedIn.login(stub, OTHER);
        WalletRoutes.of(stub).credit(ME, 21);
        String otherId = String.valueOf(stub.account(OTHER).get("uuid"));
        for (int i = 0; i < 21; i++) {                                  // a page holds 20
            // ME starts with 21 and sends 1 each time, so all 21 transfers succeed. The first page
            // holds 20 of them and load-more must bring the 21st.
            SignedIn.post(stub, TokenManager.getInstance().getAccessToken(), "/app/wallet/transfer",
                    "money", "1", "targetId", otherId);
        }
        TransRecordActivity activity = Robolectric.buildActivity(TransRecordActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        SmartRefreshLayout refresh = activity.findViewById(R.id.mRefreshLayout);
        // The refresh layout must return to None before its next gesture is accepted.
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 20 && refresh.getState() == RefreshState.None);
        refresh.autoRefresh();                         // pulled down once more, the refresh lets go
        // One second of looper clock lets the refresh layout's delayed tasks finish before the
        // test waits for the idle state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SignedIn.waitFor(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        SignedIn.waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void noRecordsShowsTheEmptyHint() {
        TransRecordActivity activity = Robolectric.buildActivity(TransRecordActivity.class).setup().get();
        // With no records, the hint layout is shown once the empty answer arrives.
        SignedIn.waitFor(() -> activity.getHintLayout().isShow());
        assertEquals("暂无数据", activity.getHintLayout().textView.getText().toString());
    }
}
