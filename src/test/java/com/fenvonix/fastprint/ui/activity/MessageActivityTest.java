/*
 * Tests the message list and details screens against the stub's message routes, signing in over
 * HTTP directly before each test. The helpers run the paused main looper: waitFor advances it in
 * 50 ms steps until a condition holds or 10 s pass. settle advances it for about 1.5 s so that
 * trailing work lands, and open builds the list and waits for rows or the empty hint before
 * settling. The tall screen qualifier lets every loaded row be laid out as a RecyclerView child,
 * which rows reads. The tests cover paging by ten with load-more, refresh, the empty hint,
 * details, mark-all-read with its EventBus event, and retry after failures.
 */
package com.fenvonix.fastprint.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonix.fastprint.R;
import com.fenvonix.fastprint.bean.message.MessageAllReadEvent;
import com.fenvonix.fastprint.manager.MyState;
import com.fenvonix.fastprint.manager.TokenManager;
import com.fenvonix.fastprint.manager.UserStatus;
import com.fenvonix.fastprint.widget.toolbar.MyToolbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.SpUtils;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.MessageRoutes;
import stubserver.PrintServiceStub;

/**
 * The message list, a message's details and mark-all-read, against the print service's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h1600dp")
public class MessageActivityTest {

    /**
     * The stub keys sent messages and unread counts on this number.
     */
    static final String PHONE = "13800001234";

    PrintServiceStub stub;
    MessageRoutes messages;

    @Before
    public void start() throws Exception {
        // Dropping cached SpUtils instances keeps preferences from an earlier test out of this
        // one.
        SpUtils.instances.clear();
        stub = new PrintServiceStub().startForApp();
        messages = MessageRoutes.of(stub);
        login(stub, PHONE);
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** Logs in through the stand-in as the app's code login does: tokens kept, state logged in. */
    static void login(PrintServiceStub stub, String phone) throws Exception {
        // The stub issues the code the oauth route then accepts for this phone.
        String code = stub.issueCode(phone);
        Request request = new Request.Builder()
                .url(stub.baseUrl() + "/api/biz/app/mobile/oauth/code")
                .post(new FormBody.Builder().add("mobile", phone).add("code", code).build())
                .build();
        // Try-with-resources closes the response once the tokens are read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject data = JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("data");
            // The data object must hold token_type, access_token and refresh_token; all three are
            // handed to TokenManager for the app's later calls.
            TokenManager.getInstance().update(data.get("token_type").getAsString(),
                    data.get("access_token").getAsString(), data.get("refresh_token").getAsString());
        }
        UserStatus.getInstance().setMyState(MyState.NOT_CERTIFIED);
    }

    /** Opens message id's details with the user's token, as another device of theirs would. */
    static void readElsewhere(PrintServiceStub stub, int id) throws Exception {
        Request request = new Request.Builder()
                .url(stub.baseUrl() + "/api/biz/app/userMessage/info?id=" + id)
                .header("Authorization", TokenManager.getInstance().getBearerToKen())
                .build();
        // The response is closed unread; only the stub's side effect of marking the message read
        // matters.
        new OkHttpClient().newCall(request).execute().close();
    }

    /** Runs the main looper (its clock too) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 10 s, not looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idleFor advances the looper clock by 50 ms and runs whatever falls due, so delayed
            // posts fire too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives network work on other threads time to finish.
            Thread.sleep(10);
        }
    }

    /**
     * Runs for about 1.5 s whatever happens; used where the test must see that nothing more
     * arrives, such as an empty second load-more.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1_500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static ActivityController<MessageActivity> open() throws InterruptedException {
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.messageRecyclerView);
        // Either rows or the hint is enough, since an empty or failed load shows only the hint.
        waitFor(() -> list.getChildCount() > 0 || controller.get().hintLayout.isShow());
        settle();
        return controller;
    }

    /**
     * Only rows currently laid out are children, which is why the tall screen is configured.
     */
    static List<View> rows(MessageActivity activity) {
        RecyclerView list = activity.findViewById(R.id.messageRecyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static boolean unreadMark(View row) {
        // A visible red point is the unread mark.
        return row.findViewById(R.id.msg_red_point).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listShowsReadAndUnreadMarksRefreshesAndLoadsMore() throws Exception {
        // Twelve messages: the last one is sent with 1 and the others with 2; the titles below
        // show 1 as 系统消息 and 2 as 推送通知.
        for (int i = 1; i <= 12; i++) messages.send(PHONE, i == 12 ? 1 : 2, "通知" + i);
        MessageActivity activity = open().get();

        List<View> rows = rows(activity);
        // The first page holds 10 rows, newest first, so 通知12 leads.
        assertEquals(10, rows.size());
        assertEquals("系统消息", text(rows.get(0), R.id.msg_title));
        assertEquals("通知12", text(rows.get(0), R.id.msg_content));
        assertEquals("推送通知", text(rows.get(1), R.id.msg_title));
        // Only the length of the time text is checked.
        assertEquals(10, text(rows.get(0), R.id.msg_time).length());
        for (View row : rows) assertTrue(unreadMark(row));

        // Load-more appends the remaining two, so 通知1 ends up last at index 11.
        activity.refreshLayout.autoLoadMore();
        waitFor(() -> rows(activity).size() == 12);
        assertEquals("通知1", text(rows(activity).get(11), R.id.msg_content));
        activity.refreshLayout.autoLoadMore();
        settle();
        // A second load-more finds nothing more and the count stays at 12.
        assertEquals(12, rows(activity).size());

        // one read on another device, and a new one: a refresh starts over from page 1 with both
        readElsewhere(stub, 11);
        messages.send(PHONE, 2, "通知13");
        activity.refreshLayout.autoRefresh();
        waitFor(() -> text(rows(activity).get(0), R.id.msg_content).equals("通知13"));
        settle();
        // A refresh starts over at page 1: 10 rows, with 通知13 at index 0, 通知12 at 1 and 通知11 at 2.
        assertEquals(10, rows(activity).size());
        assertTrue(unreadMark(rows(activity).get(0)));
        assertEquals("通知11", text(rows(activity).get(2), R.id.msg_content));
        // 通知11 was read on the other device, so its mark is gone while its neighbour 通知10 stays
        // unread.
        assertFalse(unreadMark(rows(activity).get(2)));
        assertTrue(unreadMark(rows(activity).get(3)));
    }

    @Test
    public void noMessagesShowsTheEmptyHint() throws Exception {
        // No messages are sent, so only the empty hint shows.
        MessageActivity activity = open().get();
        assertTrue(activity.hintLayout.isShow());
        assertEquals("暂无数据", activity.hintLayout.textView.getText().toString());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void openingAMessageShowsItsDetailsAndCountsItRead() throws Exception {
        messages.send(PHONE, 1, "您的文件已打印完成");
        messages.send(PHONE, 2, "新功能上线");
        MessageActivity activity = open().get();

        // Newest first puts 新功能上线 in row 0, so row 1 is 您的文件已打印完成.
        rows(activity).get(1).performClick();
        settle();
        // The tapped row loses its mark in the list at once.
        assertFalse(unreadMark(rows(activity).get(1)));
        assertTrue(unreadMark(rows(activity).get(0)));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), next.getComponent().getClassName());

        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        waitFor(() -> details.content.getText().toString().equals("您的文件已打印完成"));
        assertEquals("系统消息", details.title.getText().toString());
        assertEquals(10, details.createTime.getText().length());
        assertFalse(details.hintLayout.isShow());
        // Loading the details counts the message read on the stub, leaving one unread.
        assertEquals(1, messages.unread(PHONE));
    }

    /**
     * Counts MessageAllReadEvent posts; the class and its Subscribe method are public so that
     * EventBus can register and call them.
     */
    public static final class AllReadCounter {
        int posted;

        @Subscribe
        public void onAllRead(MessageAllReadEvent event) {
            posted++;
        }
    }

    @Test
    public void markAllReadClearsTheMarksAndLeavingPostsTheEvent() throws Exception {
        messages.send(PHONE, 2, "a");
        messages.send(PHONE, 2, "b");
        AllReadCounter counter = new AllReadCounter();
        // Registered before the screen opens and unregistered in finally, so a failed assertion
        // does not leave the counter on the default bus for later tests.
        EventBus.getDefault().register(counter);
        try {
            ActivityController<MessageActivity> controller = open();
            MessageActivity activity = controller.get();
            rows(activity).get(0).performClick();
            // With one of the two still unread, no event has been posted yet.
            assertEquals(0, counter.posted); // one still unread

            MyToolbar toolbar = activity.findViewById(R.id.mToolbar);
            assertEquals("全部已读", toolbar.rightText.getText().toString());
            toolbar.rightText.performClick();
            waitFor(() -> !unreadMark(rows(activity).get(1)));
            assertEquals("全部消息标记为已读", ShadowToast.getTextOfLatestToast());
            // The stub's unread count drops to 0 after mark-all-read.
            assertEquals(0, messages.unread(PHONE));

            // Leaving through the back key posts the event exactly once and finishes the screen.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, counter.posted);
            assertTrue(activity.isFinishing());
        } finally {
            EventBus.getDefault().unregister(counter);
        }
    }

    @Test
    public void aNetworkErrorOffersRetryWhichLoadsTheList() throws Exception {
        messages.send(PHONE, 2, "重试后可见");
        // The stub is stopped before opening, so the first load fails.
        stub.stop();
        MessageActivity activity = open().get();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.hintLayout.isShow());
        assertTrue(rows(activity).isEmpty());

        // The same stub is started again, and tapping the hint retries the load.
        stub.startForApp();
        activity.hintLayout.performClick();
        waitFor(() -> rows(activity).size() == 1);
        assertEquals("重试后可见", text(rows(activity).get(0), R.id.msg_content));
    }

    @Test
    public void retryAfterAFailedLoadMoreKeepsTheFirstPage() throws Exception {
        for (int i = 1; i <= 12; i++) messages.send(PHONE, 2, "通知" + i);
        MessageActivity activity = open().get();
        // The first page is loaded before the stub stops, so only the load-more call fails.
        stub.stop();
        activity.refreshLayout.autoLoadMore();
        waitFor(() -> activity.hintLayout.isShow());

        stub.startForApp();
        activity.hintLayout.performClick();
        // After the retry all twelve rows are shown with 通知12 on top, so the first page was kept
        // rather than lost.
        waitFor(() -> rows(activity).size() == 12);
        assertEquals("通知12", text(rows(activity).get(0), R.id.msg_content));
    }
}
