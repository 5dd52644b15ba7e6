package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.loader.LocalSdk;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UCGameSdkTest {
    /**
     * Synchronized because the SDK callbacks may append from other threads while next() reads.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        // The handlers may be private; delivery goes by the @Subscribe event number.
        @Subscribe(event = 1)
        private void onInitSucc() {
            events.add("init");
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            events.add(sid);
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo order) {
            events.add("pay " + order.getOrderAmount());
        }

        @Subscribe(event = 13)
        private void onLogoutSucc() {
            events.add("logout");
        }

        @Subscribe(event = 15)
        private void onExit(String desc) {
            events.add("exit");
        }
    };

    private String next() throws InterruptedException {
        // Waits up to 250 × 20 ms, about 5 s, idling the main looper each round so posted
        // callbacks run. If nothing arrives, remove(0) throws and the test fails.
        for (int i = 0; i < 250 && events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return events.remove(0);
    }

    @Test
    public void callsDeliverTheirEventsToSubscribedReceivers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        UCGameSdk sdk = UCGameSdk.defaultSdk();
        sdk.registerSDKEventReceiver(receiver);
        SDKParams params = new SDKParams();
        params.put("gameParams", new GameParamInfo());
        sdk.initSdk(activity, params);
        assertEquals("init", next());

        sdk.login(activity, null);
        String sid = next();
        // The login event carries the session id, which LocalSdk must map to an account.
        assertTrue(LocalSdk.accountOf(sid) != null);

        SDKParams order = new SDKParams();
        order.put("amount", "6.00");
        order.put("cpOrderId", "T1");
        sdk.pay(activity, order);
        // The amount "6.00" comes back as the number 6.0.
        assertEquals("pay 6.0", next());
        // The user-exit event means no payment was recorded for "T1".
        assertNull(LocalSdk.paidAmount("T1"));

        SDKParams role = new SDKParams();
        role.put("roleId", "r1");
        sdk.submitRoleData(activity, role);
        sdk.logout(activity, null);
        assertEquals("logout", next());
        assertNull(LocalSdk.accountOf(sid));
        sdk.exit(activity, null);
        assertEquals("exit", next());

        // After unregistering, exit must produce no event.
        sdk.unregisterSDKEventReceiver(receiver);
        sdk.exit(activity, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());

        try {
            // A pay with empty order params must be rejected by throwing IllegalArgumentException.
            sdk.pay(activity, new SDKParams());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A null activity must be rejected with AliLackActivityException.
            sdk.login(null, null);
            fail();
        } catch (AliLackActivityException expected) {
        }
    }
}
