package com.renvanex.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bf.host.ChatServer;
import com.bf.host.MediaImages;
import com.bf.host.Servers;
import com.renvanex.cs.common.ResourceManger;
import com.renvanex.cs.entity.ChatEntity;
import com.renvanex.cs.entity.ChatModel;
import com.renvanex.cs.entity.DBHelper;
import com.renvanex.cs.net.HttpHelper;
import com.renvanex.cs.net.HttpListener;
import com.renvanex.cs.net.VoteRequest;
import com.renvanex.cs.ui.FragmentSupport;
import com.renvanex.cs.utils.TimeUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CSMActivityTest {
    private ActivityController<CSMActivity> screen;

    @Before
    public void startServers() throws Exception {
        Servers.start();
    }

    /** Waits, bounded, until the session's pool threads have ended, so tests don't share them. */
    @After
    public void closeScreen() throws Exception {
        // Puts back the normal chat server after tests that set down or called answer().
        ChatServer.down = false;
        Servers.register("cs-host.example", new ChatServer());
        // A screen that a test already destroyed is left alone.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CRMHelper.getInstance().threadPool;
        // The pool is shared across tests through the singleton, so a leftover task could act on
        // the next test's session.
        waitFor("the chat threads to end", () -> pool.getActiveCount() == 0);
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 s. The main looper is idled every 50 ms so results posted from pool
        // threads reach the views.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Paths asked of the chat server since the last answer(). */
    private static final List<String> asked = new CopyOnWriteArrayList<String>();

    /** The chat server answers path with body (drops the connection when null), the rest as usual. */
    private static void answer(String path, String body) {
        ChatServer chat = new ChatServer();
        asked.clear();
        Servers.register("cs-host.example", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            // With a null path no request matches, so every request goes to the usual server and
            // is only recorded.
            if (!exchange.getRequestURI().getPath().equals(path)) {
                chat.handle(exchange);
            } else if (body == null) {
                exchange.close();
            } else {
                Servers.reply(exchange, 200, "text/plain", body);
            }
        });
    }

    /** Opens the screen as the game does and selects the chat tab. */
    private CSMActivity openChat() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CSMActivity.onAction(game, "1001", "alice");
        screen = Robolectric.buildActivity(CSMActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        view(screen.get(), "layoutHeadCSChat").performClick();
        // Rows already shown come from saved history, and the queue notice follows them.
        int history = rows().size();
        waitFor("the queue", () -> rows().size() > history);
        assertEquals("2:正在接通客服", rows().get(history));
        return screen.get();
    }

    private ChatServer.Session agentTakes() throws InterruptedException {
        // Exactly one user waits in the queue before the agent takes it.
        assertEquals(1, ChatServer.waitingCount());
        ChatServer.Session s = ChatServer.take("xiaoqiao");
        waitFor("the agent", () -> rows().contains("2:xiaoqiao接受了你的请求，请输入"));
        return s;
    }

    private static View view(Activity a, String id) {
        return a.findViewById(ResourceManger.getId(a, "R.id." + id));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = ((ListView) view(screen.get(), "lvChatView")).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ChatEntity e = (ChatEntity) adapter.getItem(i);
            // In these tests type 0 is from the agent, 1 from the user, 2 a notice and 3 a
            // picture.
            rows.add(e.chatType + ":" + e.content);
        }
        return rows;
    }

    private void send(String text) {
        ((EditText) view(screen.get(), "etMessage")).setText(text);
        view(screen.get(), "btnSend").performClick();
    }

    @Test
    public void opensTwoTabsAndCloseEndsTheChat() throws Exception {
        CSMActivity a = openChat();
        ViewPager pager = (ViewPager) view(a, "vpMainPager");
        // The chat tab is page 1 and the FAQ tab is page 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(view(a, "layoutHeadCSChat").isSelected());
        view(a, "layoutHeadFAQ").performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(view(a, "layoutHeadFAQ").isSelected());
        assertFalse(view(a, "layoutHeadCSChat").isSelected());

        ChatServer.Session s = agentTakes();
        view(a, "closeIv").performClick();
        assertTrue(a.isFinishing());
        // The server sees the session close asynchronously after the screen finishes.
        waitFor("the session to close", () -> s.closed);
    }

    @Test
    public void chatWithAnAgent() throws Exception {
        CSMActivity a = openChat();
        ChatServer.Session s = agentTakes();
        ChatServer.say(s, "您好");
        waitFor("the agent's message", () -> rows().contains("0:您好"));
        List<String> rows = rows();
        // the first message in a minute gets a time tip ("E HH:mm") above it; the reply gets none
        assertTrue(rows.toString(), rows.get(rows.size() - 2).matches("2:\\S+ \\d\\d:\\d\\d"));
        send("你是笨蛋吗");
        // The row shows the text masked, while the server receives it unchanged.
        waitFor("the sent message", () -> rows().contains("1:你是**吗"));
        assertEquals(rows.size() + 1, rows().size());
        assertEquals("[你是笨蛋吗]", s.userMessages.toString());

        send("");
        // An empty message is refused with a toast.
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

        ChatServer.say(s, "哪一项最符合您的使用体验？");
        // This agent message opens the vote window.
        waitFor("the vote window", () -> view(a, "includeVoteWindow").getVisibility() == View.VISIBLE);
        view(a, "btnNormal").performClick();
        // With the vote window open, the next send is the vote's remark, and the window hides at
        // once.
        send("回复很快");
        assertEquals(View.INVISIBLE, view(a, "includeVoteWindow").getVisibility());
        waitFor("the vote's echo", () -> rows().contains("1:评论：一般 备注：回复很快"));
        // btnNormal is sent as score 3 together with the remark.
        assertEquals("[3:回复很快]", s.votes.toString());

        ChatServer.close(s);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CRMHelper.getInstance().threadPool;
        // The send after the server closed still runs on the pool. Waiting for it to complete
        // makes the missing row a real result.
        long done = pool.getCompletedTaskCount();
        send("还在吗");
        waitFor("the rejected send", () -> pool.getCompletedTaskCount() > done);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows().toString(), rows().contains("1:还在吗"));
        view(a, "closeIv").performClick();
    }

    @Test
    public void sendsPicturesFromThePicker() throws Exception {
        // The fake media provider lists the pictures written to the public pictures folder.
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            ImageIO.write(new BufferedImage(480, 640, BufferedImage.TYPE_INT_RGB), "png", new File(dir, name));
        }
        CSMActivity a = openChat();
        ChatServer.Session s = agentTakes();

        view(a, "ivPickPhoto").performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<PickPhotoActivity> pc = Robolectric.buildActivity(PickPhotoActivity.class, pick).setup();
        PickPhotoActivity picker = pc.get();
        GridView grid = (GridView) view(picker, "gvPhotoPick");
        // The images load asynchronously.
        waitFor("the images", () -> grid.getChildCount() == 3);
        for (int i = 0; i < 2; i++) {
            grid.getChildAt(i).findViewById(ResourceManger.getId(picker, "R.id.pvViewItem")).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two pictures are selected, and sending is enabled.
        assertEquals("2", ((TextView) view(picker, "tvSelectNum")).getText().toString());
        assertTrue(view(picker, "tvSend").isEnabled());
        view(picker, "tvSend").performClick();
        assertTrue(picker.isFinishing());
        pc.pause().stop().destroy();

        // The picker's result is handed to the chat screen explicitly.
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each picture becomes its own type-3 row and upload.
        waitFor("the pictures", () -> rows().stream().filter(r -> r.startsWith("3:")).count() == 2);
        assertEquals(2, s.pictures.size());
        view(a, "closeIv").performClick();
    }

    @Test
    public void thePickerListsEachImageOnceAfterAChange() throws Exception {
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "a.png"));
        ActivityController<PickPhotoActivity> pc = Robolectric.buildActivity(PickPhotoActivity.class).setup();
        GridView grid = (GridView) view(pc.get(), "gvPhotoPick");
        waitFor("the images", () -> grid.getAdapter().getCount() > 0);
        int count = grid.getAdapter().getCount();

        ImageIO.write(new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "new.png"));
        // The picker reloads on a media change and must add the new image once, without listing
        // the old ones again.
        pc.get().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        waitFor("the new image", () -> grid.getAdapter().getCount() > count);
        assertEquals(count + 1, grid.getAdapter().getCount());
        pc.pause().stop().destroy();
    }

    @Test
    public void keepsTheHistoryAndPrunesOldRows() throws Exception {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long now = System.currentTimeMillis();
        // One row just over a week old and one a minute old.
        ChatModel.save(db, new ChatEntity(0, now - TimeUtils.MILLIS_PER_WEEK - 60000, "上周"));
        ChatModel.save(db, new ChatEntity(1, now - 60000, "刚才"));

        openChat();
        // The first opening shows every saved row, the old one too.
        assertTrue(rows().containsAll(List.of("0:上周", "1:刚才")));
        view(screen.get(), "closeIv").performClick();
        screen.pause().stop().destroy();

        openChat();
        // The second opening drops rows older than a week. The earlier queue notice was saved and
        // shows before the new one.
        assertEquals(List.of("1:刚才", "2:正在接通客服", "2:正在接通客服"), rows());
        view(screen.get(), "closeIv").performClick();
    }

    @Test
    public void aServerThatIsDownFailsTheStart() throws Exception {
        // closeScreen resets down for later tests.
        ChatServer.down = true;
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CSMActivity.onAction(game, "1001", "alice");
        screen = Robolectric.buildActivity(CSMActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        view(screen.get(), "layoutHeadCSChat").performClick();
        waitFor("the failure", () -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed start adds no rows.
        assertEquals(List.of(), rows());
    }

    @Test
    public void aDroppedConnectionOrAnErrorStatusReachesTheCaller() throws Exception {
        // Only the init request has its connection dropped.
        answer("/kefu/init/", null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CSMActivity.onAction(game, "1001", "alice");
        screen = Robolectric.buildActivity(CSMActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        view(screen.get(), "layoutHeadCSChat").performClick();
        waitFor("the failure", () -> "初始化失败".equals(ShadowToast.getTextOfLatestToast()));

        ChatServer.down = true;
        List<String> heard = new ArrayList<String>();
        new HttpHelper(game).get("http://cs-host.example:8003/kefu/init/", null, new HttpListener() {
            public void onSuccess(String response) {
                heard.add(response);
            }

            public void onFail(int errCode, String errMsg) {
                heard.add("fail " + errCode);
            }
        });
        // A server that is down reports code -1 through onFail. The listener has already run when
        // get returns.
        assertEquals(List.of("fail -1"), heard);
    }

    @Test
    public void anUnreadableVoteReplyFailsTheVote() {
        // A body that is not the expected reply fails the vote with code -1 even with status 200.
        answer("/kefu/myd/", "<html><body>Bad Gateway</body></html>");
        List<String> heard = new ArrayList<String>();
        new VoteRequest(RuntimeEnvironment.getApplication(), new VoteRequest.Callback() {
            public void onSuccess() {
                heard.add("voted");
            }

            public void onFail(int code, String msg) {
                heard.add("fail " + code);
            }
        }, "s1", 3, "").doRequestSync();
        assertEquals(List.of("fail -1"), heard);
    }

    @Test
    public void opensFromTheApplication() {
        Application app = RuntimeEnvironment.getApplication();
        CSMActivity.onAction(app, "1001", "alice");
        assertEquals(CSMActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAgentsCloseEndsThePolling() throws Exception {
        openChat();
        ChatServer.close(agentTakes());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CRMHelper.getInstance().threadPool;
        // Once the agent closes, polling ends and the pool empties; a send then only gets the
        // not-connected toast.
        waitFor("the polling to end", () -> pool.getActiveCount() == 0);
        send("还在吗");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("客服未连接，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initAgainKeepsTheLiveSession() throws Exception {
        CSMActivity a = openChat();
        agentTakes();
        // Every path is now recorded, so the test can see whether init is asked again.
        answer(null, null);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) CRMHelper.getInstance().threadPool;
        long done = pool.getCompletedTaskCount();
        CRMHelper.getInstance().init(a);
        waitFor("the second init", () -> pool.getCompletedTaskCount() > done);
        // A second init during a live session must not request /kefu/init/ again.
        assertFalse(asked.toString(), asked.contains("/kefu/init/"));
    }

    @Test
    public void aNewChatViewIsSetUpAgain() throws Exception {
        CSMActivity a = openChat();
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment chat = FragmentSupport.getFragment(1);
        // Detaching and attaching rebuilds the chat fragment's view, which must be set up and
        // queued again.
        fm.beginTransaction().detach(chat).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(chat).commit();
        fm.executePendingTransactions();
        view(a, "layoutHeadFAQ").performClick();
        view(a, "layoutHeadCSChat").performClick();
        // Two queue notices: one from the first opening and one after the rebuild.
        waitFor("the queue again", () -> rows().stream().filter("2:正在接通客服"::equals).count() == 2);
        agentTakes();
    }
}
