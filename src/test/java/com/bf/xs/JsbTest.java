package com.bf.xs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.bf.host.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsbTest {
    @Test
    public void resultsReachTheEngineThroughTheHandlerPadded() {
        Engine.calls.clear();
        Jsb.init(new Handler(Looper.getMainLooper()));
        Jsb.onCmnSuccess3("and_bfsdk_login", "1001", "alice");
        Jsb.onCmnFail2("and_ali_pay", "6001");
        // Results are posted to the handler, so none reach the engine until the main looper runs.
        assertEquals(0, Engine.calls.size());

        shadowOf(Looper.getMainLooper()).idle();
        // Shorter results are padded with empty strings to six arguments, and they arrive in call
        // order.
        assertEquals("onCmnSuccess(and_bfsdk_login, 1001, alice, , , )", Engine.calls.get(0));
        assertEquals("onCmnFail(and_ali_pay, 6001, , , , )", Engine.calls.get(1));
    }
}
