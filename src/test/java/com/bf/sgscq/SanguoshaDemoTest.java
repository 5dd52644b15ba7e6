package com.bf.sgscq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bf.host.AlarmServer;
import com.bf.host.AnalyticsServer;
import com.bf.host.Engine;
import com.bf.host.PassportServer;
import com.bf.host.Servers;
import com.bf.serviceMessage.MessageService;
import com.renvanex.base.BaseSdkTest;
import com.renvanex.cs.CSMActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The script's bridge calls on SanguoshaDemo as Robolectric starts it; results read on the engine's side. */
@RunWith(RobolectricTestRunner.class)
public class SanguoshaDemoTest {
    /**
     * Seeded from the clock modulo 100000, so names, phones and order ids differ between runs
     * against servers that keep state; unique++ keeps them distinct within a run. At 1234567 ms
     * the seed is 34567.
     */
    private static int unique = (int) (System.currentTimeMillis() % 100000);
    private Thread.UncaughtExceptionHandler defaultHandler;
    private SanguoshaDemo demo;

    @Before
    public void start() throws Exception {
        // Saved because the activity may install its own crash handler. It is restored after each
        // test so the handler does not carry into the next one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Servers start before the activity, whose startup calls them. The old calls are cleared
        // so await cannot match leftovers.
        Servers.start();
        Engine.calls.clear();
        demo = Robolectric.buildActivity(SanguoshaDemo.class).setup().get();
        idle();
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (bounded), idling the main looper, for an engine callback that starts with prefix. */
    private static String await(String prefix) throws InterruptedException {
        // Polls up to 600 × 25 ms, about 15 s. The lock is held because callbacks append from
        // other threads. Returning straight after remove avoids a ConcurrentModificationException.
        // The first match is consumed, so repeated prefixes are matched one at a time.
        for (int i = 0; i < 600; i++) {
            idle();
            synchronized (Engine.calls) {
                for (String call : Engine.calls) {
                    if (call.startsWith(prefix)) {
                        Engine.calls.remove(call);
                        return call;
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + prefix + " in " + Engine.calls);
    }

    @Test
    public void startShowsTheEngineViewAndInitsTheSdks() {
        ViewGroup content = demo.findViewById(android.R.id.content);
        // The engine view is at index 0 and the LinearLayout that holds the WebView at index 1;
        // storeAndWebView relies on index 1.
        assertEquals("Cocos2dxGLSurfaceView", content.getChildAt(0).getClass().getSimpleName());
        assertTrue(content.getChildAt(1) instanceof LinearLayout);
        assertNotNull(SanguoshaDemo.getGeTuiCID());
        assertEquals("uc", SanguoshaDemo.getThirdChannelName());
    }

    @Test
    public void thirdPartyLoginPayAndBackKey() throws Exception {
        // The login state can survive earlier tests, so log out first to make third_login start
        // from scratch.
        if (SanguoshaDemo.islogined() == 1) {
            SanguoshaDemo.doThirdAction("logout");
            await("onCmnSuccess(3rd_logoutSuccess");
        }
        assertEquals(0, SanguoshaDemo.third_login());
        // The callback reads "name, payload, ..."; the second field must be a non-empty JSON
        // object.
        assertTrue(new JSONObject(await("onCmnSuccess(and_Thirdsdk_login, ").split(", ")[1]).length() > 0);
        assertEquals(1, SanguoshaDemo.islogined());
        assertEquals("http://pay.game.example/public/game_account/platform/thirdparty/uc/notify_url.php",
                ThirdSdkConfig.getNotifyUrl(false));
        SanguoshaDemo.submitPlayerInfo("1001", "Liu", "12", "3", "S3");
        // Fields are pipe-separated in the same order as submitPlayerInfo's arguments, followed by
        // an event name and a value.
        SanguoshaDemo.submitUserInfo("1001|Liu|12|3|S3|levelup|2");

        // unique++ makes the order id new on every run.
        SanguoshaDemo.third_pay("p1", "gold", "6", "1", "1001", "Liu", "12", "0", "3",
                "{\"bf_orderId\":\"o" + unique++ + "\"}", "");
        // The unpaid order is reported as a cancel with code 202 and empty trailing fields.
        assertEquals("onCmnFail(and_ali_pay, 取消支付, 202, , , )", await("onCmnFail(and_ali_pay"));

        assertEquals(0, SanguoshaDemo.doThirdAction("showNothing"));
        // The key is handled at once, but finishing happens later, so the loop polls up to 200 ×
        // 25 ms.
        assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        for (int i = 0; i < 200 && !demo.isFinishing(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(demo.isFinishing());
    }

    @Test
    public void ownAccountsRegisterLogInAndBindAPhone() throws Exception {
        SanguoshaDemo.BFonLaunch();
        String name = "player" + unique++;
        // Register first. A wrong password must then fail before the right one succeeds.
        SanguoshaDemo.bfsdk_register(name, "secret1");
        await("onCmnSuccess(and_bfsdk_register, ");
        SanguoshaDemo.bfsdk_login(name, "wrong");
        await("onCmnFail(and_bfsdk_login, ");
        SanguoshaDemo.bfsdk_login(name, "secret1");
        await("onCmnSuccess(and_bfsdk_login, ");
        demo = Robolectric.buildActivity(SanguoshaDemo.class).setup().get(); // the next start binds the history login's account
        idle();
        SanguoshaDemo.bfsdk_loginByHistory();
        await("onCmnSuccess(bfsdk_loginByHistory, ");
        SanguoshaDemo.bfsdk_test("tester" + unique++, "secret2");
        await("onTestSuccess(OnRegisterListener, ");

        // The phone is "139" plus eight digits, e.g. seed 34567 gives "13900034567".
        String phone = "139" + String.format("%08d", unique++);
        SanguoshaDemo.BFgetSmsCaptcha(phone);
        await("onCmnSuccess(getSmsCaptchaSuccess");
        // "000000" is expected to be rejected. A fresh captcha is then fetched, and the code sent
        // to the phone is read back from PassportServer.
        SanguoshaDemo.BFbindMobile(phone, "000000");
        await("onCmnFail(BFbindMobileFail");
        SanguoshaDemo.BFgetSmsCaptcha(phone);
        await("onCmnSuccess(getSmsCaptchaSuccess");
        SanguoshaDemo.BFbindMobile(phone, PassportServer.codeSentTo(phone));
        await("onCmnSuccess(BFbindMobileSucess");
    }

    @Test
    public void aliPayAnswersUnpaid() throws Exception {
        SanguoshaDemo.ali_pay("g" + unique++, "1001", "token", "gold", "60 gold", "6.00", "http://pay.game.example/alipay");
        assertTrue(await("onCmnFail(and_ali_pay, ").length() > 0);
    }

    @Test
    public void analyticsLaunchEventsAndDeviceInformation() throws Exception {
        SanguoshaDemo.BFonLaunch();
        // Messages carry funcName, paramsNum and numbered params "0", "1". A one-param event is
        // recorded with null as its second field. Input that is not JSON must not crash the
        // bridge.
        SanguoshaDemo.SendToBF("{\"funcName\":\"eventAndS\",\"paramsNum\":\"1\",\"0\":\"open_shop\"}");
        SanguoshaDemo.SendToBF("{\"funcName\":\"eventAndSS\",\"paramsNum\":\"2\",\"0\":\"buy\",\"1\":\"gold\"}");
        SanguoshaDemo.SendToBF("not json");
        JSONObject info = new JSONObject(SanguoshaDemo.createStatisticParamString());
        assertFalse(info.getString("deviceId").isEmpty());
        assertEquals("1", info.getString("deviceVersionCode"));
        // Analytics are delivered asynchronously, so the check polls.
        BaseSdkTest.await(() -> AnalyticsServer.events().toString().contains("[open_shop, null")
                && AnalyticsServer.events().toString().contains("[buy, gold"));
    }

    @Test
    public void settingsComeFromTheManifest() {
        assertEquals("1001", SanguoshaDemo.getChannelID());
        assertEquals("sample", SanguoshaDemo.getChannelName());
        assertEquals("2001", SanguoshaDemo.getProductID());
        assertEquals("sample-app", SanguoshaDemo.sgsActivity_getMetaDataByKey("TD_APP_ID"));
        // A missing meta-data key gives "error", not null.
        assertEquals("error", SanguoshaDemo.sgsActivity_getMetaDataByKey("NO_SUCH_KEY"));
    }

    @Test
    public void filesAndWallpaper() throws Exception {
        String dir = demo.getFilesDir() + "/logs/day1/";
        SanguoshaDemo.mkDir(dir);
        assertTrue(new File(dir).isDirectory());
        new FileOutputStream(dir + "a.log").close();
        SanguoshaDemo.sendLogToUMENG(dir);
        // A log that has been sent is renamed with the suffix "Already".
        assertTrue(new File(dir + "a.logAlready").exists());
        SanguoshaDemo.deleteDir(demo.getFilesDir() + "/logs");
        assertFalse(new File(demo.getFilesDir() + "/logs").exists());

        File png = new File(demo.getCacheDir(), "wall.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Returns 1 on success; a 4 × 4 PNG is enough.
        assertEquals(1, SanguoshaDemo.setWallPaper(png.getPath()));
        assertNotNull(shadowOf(WallpaperManager.getInstance(demo)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void storeAndWebView() {
        SanguoshaDemo.visitStore("http://store.example/game");
        assertEquals("http://store.example/game", shadowOf(demo).getNextStartedActivity().getDataString());
        // A null address shows a toast instead of starting an activity.
        SanguoshaDemo.visitStore(null);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        demo.WebView_addWebView();
        demo.WebView_loadUrl("http://news.example/");
        demo.WebView_setPosition(10, 20);
        demo.WebView_setContentSize(300, 200);
        demo.WebView_setVisible(false);
        demo.WebView_setTouchEnable(false);
        // The WebView calls take effect only after the main looper runs them.
        idle();
        ViewGroup content = demo.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) content.getChildAt(1);
        WebView web = (WebView) layout.getChildAt(0);
        assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) web.getLayoutParams();
        // The position becomes the layout margins and the content size the layout size.
        // setVisible(false) gives GONE, not INVISIBLE.
        assertEquals(10, params.leftMargin);
        assertEquals(200, params.height);
        assertEquals(View.GONE, web.getVisibility());
        assertFalse(web.isEnabled());
        demo.WebView_removeWebView();
        idle();
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void deviceIdsAndAdTracking() {
        String udid = demo.getOpenUDID();
        assertFalse(udid.isEmpty());
        // The id must stay the same across calls.
        assertEquals(udid, demo.getOpenUDID());
        assertEquals(demo, SanguoshaDemo.getJavaActivity());
        assertEquals(1, SanguoshaDemo.onTalkingDataAppCpaInit("app", "1001"));
        assertEquals(1, SanguoshaDemo.onTalkingDataAppCpaRegister("u1"));
        assertEquals(1, SanguoshaDemo.onTalkingDataAppCpaLogin("u1"));
        assertEquals(1, SanguoshaDemo.onTalkingDataAppCpaPay("u1", "o1", "6", "CNY", "alipay"));
        // The amount "6" is accepted but "6.5" returns 0.
        assertEquals(0, SanguoshaDemo.onTalkingDataAppCpaPay("u1", "o2", "6.5", "CNY", "alipay"));
    }

    @Test
    public void customerServiceOpens() {
        demo.onActionWithService("1001", "Liu");
        Intent started = shadowOf(demo).getNextStartedActivity();
        assertEquals(CSMActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("userId"));
    }

    @Test
    public void aDueAlarmBecomesANotification() throws Exception {
        Calendar due = Calendar.getInstance();
        // Near the end of a minute, sleep into the next one. At hh:00:45 this sleeps 16 s to
        // hh:01:01, and the alarm is set for hh:02.
        if (due.get(Calendar.SECOND) > 40) { // leave the service time to fetch an alarm of the next minute
            Thread.sleep((61 - due.get(Calendar.SECOND)) * 1000L);
            due = Calendar.getInstance();
        }
        due.add(Calendar.MINUTE, 1);
        // Calendar months are zero-based, hence + 1.
        AlarmServer.add(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DAY_OF_MONTH),
                due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), "ticker", "Battle", "The arena opens", 0);
        AlarmServer.add(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + 1, due.get(Calendar.DAY_OF_MONTH),
                due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE), "ticker", "Market", "Prices are down", 0);
        SanguoshaDemo.startMessageService();
        Intent intent = shadowOf(demo).getNextStartedService();
        assertEquals("com.bf.serviceMessage.action.MY_SERVICE", intent.getAction());
        Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) demo.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 700 × 100 ms = 70 s, enough to cover the alarm's minute plus the service's
        // fetch.
        for (int i = 0; i < 700 && shadowOf(manager).size() < 2; i++) {
            Thread.sleep(100);
        }
        Set<String> shown = new HashSet<String>();
        // Compared as a set, so the order of the notifications does not matter.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            shown.add(n.tickerText + ":" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        assertEquals(new HashSet<String>(Arrays.asList("ticker:Battle", "ticker:Market")), shown);
    }

    @Test
    public void bootStartsTheMessageService() {
        demo.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent intent = shadowOf(demo).getNextStartedService();
        // The broadcast's service intent must resolve to MessageService.
        assertEquals(MessageService.class.getName(), demo.getPackageManager().resolveService(intent, 0).serviceInfo.name);
    }

    @Test
    public void lifecycleReachesTheChannelLayer() throws Exception {
        // A full pause, stop, restart and resume must not finish the activity or lose the channel.
        demo = Robolectric.buildActivity(SanguoshaDemo.class).setup().pause().stop().restart().resume().get();
        demo.onNewIntent(new Intent(demo, SanguoshaDemo.class));
        demo.onActivityResult(1, 0, null);
        idle();
        assertFalse(demo.isFinishing());
        assertEquals("uc", SanguoshaDemo.getThirdChannelName());
    }
}
