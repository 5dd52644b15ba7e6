package com.renvanex.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.bf.host.PayServer;
import com.bf.host.Servers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {
    /**
     * The pay.example host is served by the in-process test servers.
     */
    static final String URL = "http://pay.example/alipay/order";
    Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Restores "4000" as the default answer; unpaidAndCancelledPaymentsFail relies on it and
        // sets no answer for its first payment.
        PayTask.answer("4000");
    }

    String pay(String tradeNo) throws Exception {
        return pay(tradeNo, "6.00");
    }

    /** Pays as SanguoshaDemo.ali_pay does and waits (bounded) for the listener. */
    String pay(String tradeNo, String amount) throws Exception {
        final String[] result = new String[1];
        // The amount passes through a float. The server must still get "9.9" as written, which
        // theServerGetsTheAmountAsWritten checks.
        PaySdk.pay(activity, new Order(tradeNo, Float.parseFloat(amount), "60 gold", "gold pack"), "1001", "tk",
                URL, new OnPayListener() {
                    public void onFailure(int code, String msg) {
                        result[0] = "fail " + code + " " + msg;
                    }

                    public void onSuccess(Order order) {
                        result[0] = "paid " + order.getTradeNo();
                    }
                });
        // Waits at most about 10 s; returns null if the listener never fires.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void paidOrderIsSentToTheServerAndReported() throws Exception {
        PayTask.answer("9000");
        assertEquals("paid T-paid", pay("T-paid"));
        JSONObject order = PayServer.orders.get("T-paid");
        assertEquals("1001", order.getString("uid"));
        assertEquals("tk", order.getString("token"));
        assertEquals(6.0, order.getDouble("amount"), 0);
        assertEquals("gold pack", order.getString("desc"));
        assertEquals(1001, order.getInt("paytype"));
    }

    @Test
    public void theServerGetsTheAmountAsWritten() throws Exception {
        pay("T-9.9", "9.9");
        assertEquals("9.9", PayServer.orders.get("T-9.9").getString("amount"));
    }

    @Test
    public void unpaidAndCancelledPaymentsFail() throws Exception {
        assertEquals("fail 4000 not paid", pay("T-unpaid"));
        PayTask.answer("6001");
        assertEquals("fail " + OnPayListener.CODE_USER_CACEL_PAY + " user cancelled", pay("T-cancel"));
    }

    @Test
    public void serverErrorCodeReachesOnFailure() throws Exception {
        PayTask.answer("9000");
        assertEquals("paid T-twice", pay("T-twice"));
        // A second payment with the same trade number is refused by the server with code 2, and
        // that code reaches onFailure.
        assertEquals("fail 2 duplicate trade number T-twice", pay("T-twice"));
    }
}
