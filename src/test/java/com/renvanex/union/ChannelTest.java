package com.renvanex.union;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import cn.uc.gamesdk.even.EventPublisher;
import cn.uc.gamesdk.loader.LocalSdk;

import com.bf.host.ExecutorTrailer;
import com.bf.host.PlatformServer;
import com.bf.host.Servers;
import com.renvanex.platform.plugin.PluginManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The channel layer as SanguoshaDemo drives it: UnionSdk, UserInterface, PaymentInterface. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Listeners may be called from worker threads while the test thread reads these lists, so both
     * are synchronized.
     */
    private final List<String> user = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> pay = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    /**
     * Captured when the test is created, before any plugin started in it installs its own crash
     * handler.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void start() throws Exception {
        Servers.start();
        // Offers version 1 of an executor patch for the uc channel; it is downloaded in the
        // background.
        PlatformServer.offerPatch("uc", 1, ExecutorTrailer.trailer("uc", "7.3.4.2", 1));
        activity = Robolectric.buildActivity(Activity.class).create().get();
        UserInterface.setListener((code, msg) -> user.add(code + " " + msg));
        PaymentInterface.setListener((code, msg) -> pay.add(code + " " + msg));
        UnionSdk.getInstance().init(activity);
        // Setup waits for the init result, code 100, before any test runs.
        await(user, "100 ");
        // A login can survive from an earlier test in the same process, so setup logs out and
        // waits for 107 to give every test a logged-out start.
        if (UserInterface.getInstance().isLogined()) {
            UserInterface.getInstance().callFunction("logout");
            await(user, "107 ");
        }
        // Keeps only this test's results, so prefix matches cannot pick up results from setup.
        user.clear();
    }

    /** The data plugin starts BaseSdk, whose crash handler would end the test VM. */
    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** Waits, idling the main looper, until a result starting with prefix arrives; returns it. */
    private static String await(List<String> results, String prefix) throws InterruptedException {
        await(() -> results.stream().anyMatch(r -> r.startsWith(prefix)));
        // Returns the first match, which may be an older result; tests clear the list when a
        // prefix comes up a second time.
        return results.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so callbacks posted together with the result
        // have run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private JSONObject login() throws Exception {
        UserInterface.getInstance().login();
        // Drops the "102 " prefix, four characters, leaving the login data as JSON.
        return new JSONObject(await(user, "102 ").substring(4));
    }

    @Test
    public void startUpFindsTheChannelTheFeaturePluginsAndTheExecutorPatch() throws Exception {
        assertEquals("uc", UserInterface.getInstance().getPluginName());
        assertEquals("10018", UserInterface.getInstance().getPluginId());
        assertTrue(UserInterface.getInstance().isSupportFunction("verifier_get_identity"));
        // CSInterface is asked about on /v1/plugin/status; the server has not opened it, so it is dropped
        assertFalse(UserInterface.getInstance().isSupportFunction("cs_show"));
        // The downloaded patch is stored as ymn/<channel>/<channel>_<version>.jar under the app's
        // data directory.
        File patch = new File(activity.getApplicationInfo().dataDir, "ymn/uc/uc_1.jar");
        await(patch::isFile);
        // the next start loads the verified patch; its executors fall back to the app's own classes
        UnionSdk.getInstance().init(activity);
        assertTrue(UserInterface.getInstance().isSupportFunction("logout"));
    }

    @Test
    public void loginIsVerifiedByTheServerAndLogoutEndsIt() throws Exception {
        assertFalse(UserInterface.getInstance().isLogined());
        JSONObject data = login();
        assertTrue(UserInterface.getInstance().isLogined());
        assertEquals(data.getString("platformUserId"), UserInterface.getInstance().getUserId());
        // For this channel the account id is the platform user id.
        assertEquals(data.getString("platformUserId"), data.getString("accountId"));
        assertEquals(data.getString("pid"), UserInterface.getInstance().getPid());
        // Login sent the device model and SDK level to the server in its base parameters.
        assertEquals(Build.MODEL, PlatformServer.lastBase.getString("device_mobile"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), PlatformServer.lastBase.getString("device_version_code"));

        UserInterface.getInstance().callFunction("logout");
        await(user, "107 ");
        assertFalse(UserInterface.getInstance().isLogined());
    }

    @Test
    public void failedChannelLoginAndRefusedSessionAreReported() throws Exception {
        EventPublisher.instance().publish(5, "net");
        assertEquals("105 登录失败: net", await(user, "105 "));
        // The server refuses a session the channel did not issue, so the user stays logged out.
        EventPublisher.instance().publish(4, "forged-session");
        assertEquals("106 channel session not valid", await(user, "106 "));
        assertFalse(UserInterface.getInstance().isLogined());
    }

    @Test
    public void withNoStoredStatusAndNoServerTheFeaturePluginsStillStart() throws Exception {
        Field inited = PluginManager.class.getDeclaredField("inited"); // a first start in this process
        inited.setAccessible(true);
        inited.set(null, false);
        // Read after init to wait until the background start has ended.
        Field initing = PluginManager.class.getDeclaredField("initing");
        initing.setAccessible(true);
        activity.getSharedPreferences("plgs_status", 0).edit().clear().commit(); // no stored status
        // Every platform request gets a 503, so init can fall back neither on stored status nor on
        // the server.
        Servers.register(PlatformServer.HOST, exchange -> Servers.reply(exchange, 503, "text/plain", "down"));
        try {
            PluginManager.init(Robolectric.buildActivity(Activity.class).create().get());
            await(() -> {
                try {
                    return !initing.getBoolean(null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        } finally {
            // Restored in finally so later tests get a working server even if the wait fails.
            Servers.register(PlatformServer.HOST, new PlatformServer());
        }
        login();
        // The verifier plugin still answers 1601 after a start without status and without a
        // server.
        UserInterface.getInstance().callFunction("verifier_get_identity", new String[0]);
        await(user, "1601 ");
    }

    private Map<String, String> order(String id) {
        Map<String, String> order = new HashMap<String, String>();
        order.put("product_id", "p1");
        order.put("product_name", "gold");
        // A price of "6" reaches the client callback as "6.00".
        order.put("product_price", "6");
        order.put("product_count", "1");
        order.put("role_id", "r1");
        order.put("server_id", "s1");
        order.put("order_id", id);
        return order;
    }

    @Test
    public void payAnswersUnpaidUnlessTheUserPays() throws Exception {
        login();
        Map<String, String> unpaid = order("bf-1");
        PaymentInterface.getInstance().payForProduct(unpaid);
        await(pay, "202 ");
        // payForProduct writes client_callback, and with a paid order trade_code, into the map it
        // is given.
        assertTrue(unpaid.get("client_callback").contains("\"amount\":\"6.00\""));

        pay.clear();
        // Makes the local channel report the payment as paid. It is static, so finally resets it
        // for the other tests.
        LocalSdk.setUserPays(true);
        try {
            Map<String, String> paid = order("bf-2");
            PaymentInterface.getInstance().payForProduct(paid);
            String result = await(pay, "200 ");
            // The success result carries the trade code that was written into the order map.
            assertEquals("200 " + paid.get("trade_code"), result);
            assertEquals("bf-2", PaymentInterface.getInstance().getOrderId());
        } finally {
            LocalSdk.setUserPays(false);
        }
    }

    @Test
    public void payWithoutLoginIsRefusedByTheServer() throws Exception {
        PaymentInterface.getInstance().payForProduct(order("bf-3"));
        assertEquals("201 not logged in", await(pay, "201 "));
    }

    @Test
    public void functionsReachTheChannelAndFeaturePlugins() throws Exception {
        login();
        // submitData is not offered by this channel; submitUserInfo is, and its role data reaches
        // the channel log.
        assertFalse(UserInterface.getInstance().isSupportFunction("submitData"));
        assertTrue(UserInterface.getInstance().isSupportFunction("submitUserInfo"));
        UserInterface.getInstance().callFunction("submitUserInfo",
                new String[] {"{\"roleid\":\"1001\",\"rolename\":\"Liu\",\"rolelevel\":\"12\",\"zoneid\":\"3\"}"});
        assertTrue(ShadowLog.getLogsForTag("LocalSdk").stream().anyMatch(l -> l.msg.contains("roleName=Liu")));

        UserInterface.getInstance().callFunction("verifier_get_identity", new String[0]);
        assertEquals("1601 0", await(user, "1601 "));
        // An empty id number is refused with 1604; a full one is accepted with 1603.
        UserInterface.getInstance().callFunction("verifier_set_identity", new String[] {"Liu", ""});
        await(user, "1604 ");
        UserInterface.getInstance().callFunction("verifier_set_identity", new String[] {"Liu", "110101199001011234"});
        await(user, "1603 ");
        // Drops the earlier "1601 0", so the next wait finds the answer given after the identity
        // was set.
        user.clear();
        UserInterface.getInstance().callFunction("verifier_get_identity", new String[0]);
        assertEquals("1601 1", await(user, "1601 "));

        UserInterface.getInstance().callFunction("bfdata_get_deviceid");
        // The data plugin returns a device id that is not null.
        assertFalse(await(user, "2300 ").endsWith("null"));

        UserInterface.getInstance().callFunction("exit");
        await(user, "112 ");
    }

    @Test
    public void releaseReachesTheExecutors() throws Exception {
        login();
        UnionSdk.getInstance().onResume();
        UnionSdk.getInstance().onPause();
        UnionSdk.getInstance().onStop();
        UnionSdk.getInstance().onNewIntent(new Intent());
        UnionSdk.getInstance().onActivityResult(1, Activity.RESULT_OK, null);
        UnionSdk.getInstance().release();
        // Release also ends the login.
        assertFalse(UserInterface.getInstance().isLogined());
    }
}
