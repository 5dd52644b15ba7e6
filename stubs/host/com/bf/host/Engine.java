// Stand-in for the engine's native side (libcocos2djs): Robolectric shadows of com.bf.xs.Jsb's native
// callbacks and of SanguoshaDemo's WebViewDid* natives. Each call prints one line, e.g.
// "onCmnSuccess(and_bfsdk_login, 1001, , , , )", and is kept in calls for tests to read.
package com.bf.host;

import com.bf.xs.Jsb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class Engine {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void record(String name, String... args) {
        String line = name + "(" + String.join(", ", args) + ")";
        System.out.println(line);
        calls.add(line);
    }

    @Implements(Jsb.class)
    public static class JsbShadow {
        @Implementation
        protected static void onExecuteScript(String script) {
            record("onExecuteScript", script);
        }

        @Implementation
        protected static void onNotify(String title, String id, String i0, String i1, String i2, String i3) {
            record("onNotify", title, id, i0, i1, i2, i3);
        }

        @Implementation
        protected static void onCmnFail(String cb, String a1, String a2, String a3, String a4, String a5) {
            record("onCmnFail", cb, a1, a2, a3, a4, a5);
        }

        @Implementation
        protected static void onCmnSuccess(String cb, String a1, String a2, String a3, String a4, String a5) {
            record("onCmnSuccess", cb, a1, a2, a3, a4, a5);
        }

        @Implementation
        protected static void onTestFail(String cb, String a1, String a2, String a3, String a4, String a5) {
            record("onTestFail", cb, a1, a2, a3, a4, a5);
        }

        @Implementation
        protected static void onTestSuccess(String cb, String a1, String a2, String a3, String a4, String a5) {
            record("onTestSuccess", cb, a1, a2, a3, a4, a5);
        }
    }

    @Implements(className = "com.bf.sgscq.SanguoshaDemo")
    public static class DemoShadow extends ShadowActivity {
        @Implementation
        protected void WebViewDidStartLoad() {
            record("WebViewDidStartLoad");
        }

        @Implementation
        protected void WebViewDidFinishLoad() {
            record("WebViewDidFinishLoad");
        }

        @Implementation
        protected void WebViewDidFailLoad(String error) {
            record("WebViewDidFailLoad", error);
        }
    }
}
