package com.renvanex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.bf.host.AnalyticsServer;
import com.bf.host.Servers;
import com.renvanex.base.action.BlackListAction;
import com.renvanex.base.action.ConfigAction;
import com.renvanex.base.action.HttpHelper;
import com.renvanex.base.collect.CollectDatabase;
import com.renvanex.base.collect.CollectInfoManager;
import com.renvanex.base.collect.EventInfo;
import com.renvanex.base.collect.Packable;
import com.renvanex.base.runtime.AnalyticsEntry;
import com.renvanex.base.runtime.CrashHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Activity activity;

	/** A fresh process as far as the analytics statics go. */
	public static void restart() throws Exception {
		CollectInfoManager.cancelRemoteTask();
		ConfigAction.setDisabled(false);
		set(CollectInfoManager.class, "initialized", false);
		set(CollectInfoManager.class, "database", null);
		set(CollectInfoManager.class, "packableCache", null);
		set(CrashHandler.class, "instance", null);
		set(BaseSdk.class, "entry", new AnalyticsEntry());
		set(BaseSdk.class, "inited", false);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		// Only static fields declared on that exact class can be set this way.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Waits (bounded) for the condition, starting the upload timer again each second. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		// At most 30 rounds of 700 ms, about 21 s, before the final assert fails. Each round
		// restarts the upload timer.
		for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
			CollectInfoManager.cancelRemoteTask();
			CollectInfoManager.scheduleRemoteTask();
			Thread.sleep(700);
		}
		assertTrue(done.getAsBoolean());
	}

	private static List<String> eventIds() {
		List<String> ids = new ArrayList<String>();
		for (List<Object> event : AnalyticsServer.events()) {
			ids.add((String) event.get(0));
		}
		return ids;
	}

	private static List<String> stored(CollectDatabase db) {
		List<String> ids = new ArrayList<String>();
		// Table 2 holds the event rows.
		for (Packable row : db.queryRows(2, "")) {
			ids.add(((EventInfo) row).eventId);
		}
		return ids;
	}

	private static Map<?, ?> params(String eventId) {
		for (List<Object> event : AnalyticsServer.events()) {
			if (event.get(0).equals(eventId)) {
				// Index 3 of an uploaded event is its parameter map.
				return (Map<?, ?>) event.get(3);
			}
		}
		return null;
	}

	@Before
	public void setUp() throws Exception {
		Servers.start();
		AnalyticsServer.reset();
		// init installs a CrashHandler as the default handler, and tearDown puts this one back for
		// later tests.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		restart();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		CollectInfoManager.cancelRemoteTask();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void initReportsDeviceDetailAndActivationOnce() throws Exception {
		BaseSdk.init(activity, "app1", "ch1", "g1");
		// Item type 1 is the device detail.
		await(() -> AnalyticsServer.items(1).size() == 1 && AnalyticsServer.activations().size() == 1);
		String deviceId = BaseSdk.getDeviceIdSync(activity);
		assertEquals("app1", AnalyticsServer.activations().get(deviceId).get("appId"));
		assertEquals("ch1", AnalyticsServer.activations().get(deviceId).get("channelId"));
		List<Object> packet = AnalyticsServer.packets().get(0);
		assertEquals("app1", packet.get(0));
		assertEquals(deviceId, packet.get(1));
		// The device detail packs 28 fields.
		assertEquals(28, AnalyticsServer.items(1).get(0).size());
		assertTrue(AnalyticsServer.requests().contains("/blacklist"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

		// the next start, served from overseas, sends neither the detail nor the activation
		restart();
		// Server records are cleared after restart(), so only the second start's traffic is
		// checked.
		AnalyticsServer.reset();
		AnalyticsServer.serveOverseas("app1");
		BaseSdk.init(activity, "app1", "ch1", "g1");
		await(() -> !AnalyticsServer.items(2).isEmpty());
		assertFalse(HttpHelper.isChinaServer());
		assertTrue(AnalyticsServer.items(1).isEmpty());
		assertFalse(AnalyticsServer.requests().contains("/activate"));
	}

	@Test
	public void pagesAndEventsAreUploadedInSessionsThenDeleted() throws Exception {
		BaseSdk.init(activity, "app1", null, null);
		BaseSdk.onResume(activity);
		BaseSdk.onEvent(activity, "e1");
		BaseSdk.onEvent(activity, "e2", "label2");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("level", 12);
		BaseSdk.onEvent(activity, "e3", "label3", map);
		BaseSdk.onPause(activity);
		CollectDatabase db = new CollectDatabase(activity);
		// Rows are deleted only after a successful upload, so an empty table 2 marks the end.
		await(() -> eventIds().containsAll(List.of("e1", "e2", "e3")) && db.queryRows(2, "").isEmpty());
		// The Integer 12 comes back as a Long.
		assertEquals(12L, params("e3").get("level"));
		List<Object> pages = new ArrayList<Object>();
		for (List<Object> session : AnalyticsServer.items(2)) {
			// Index 6 of a session holds its pages. For a page, index 0 is the activity class and
			// index 3 is "" for the first page.
			pages.addAll((List<?>) session.get(6));
		}
		List<?> page = (List<?>) pages.get(0);
		assertEquals("android.app.Activity", page.get(0));
		assertEquals("", page.get(3));
		assertTrue(db.queryRows(1, "").isEmpty());
		assertEquals(1, db.queryRows(0, "").size()); // the session still open stays
	}

	@Test
	public void gameEventsAndAppListAreReported() throws Exception {
		BaseSdk.init(activity, "app1", null, null);
		GameEvent.onLaunch(activity, new GameEvent.LaunchInfo());
		GameEvent.onLoginOut(activity, new GameEvent.LoginInfo());
		FrequentEvent.setRate(1f);
		FrequentEvent.onEvent(activity, "900", "tap", null);
		FrequentEvent.onEvent(activity, "900", "tap", null);
		FrequentEvent.flushEvents(activity);
		StandardEvent.userClickButton(activity, "901", "click", null);
		StandardEvent.flushEvents(activity);
		// Advancing the main looper 30 s lets delayed flushes run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		await(() -> eventIds().containsAll(List.of("53", "55", "900", "901", "4015")));
		assertEquals(1L, params("53").get("isUserNew"));
		assertNotNull(params("55").get("duration"));
		// The two identical frequent events arrive as one with value "2".
		assertEquals("2", params("900").get("value"));
		assertEquals("1", params("901").get("value"));
		assertTrue(((String) params("4015").get("a")).contains(activity.getPackageName()));
	}

	@Test
	public void autoSendStartsOneFlushTimer() {
		FrequentEvent.autoSend(activity);
		// The snapshot is taken after the first call, so only a second timer would show up as a
		// new "Timer-" thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		FrequentEvent.autoSend(activity);
		assertFalse(Thread.getAllStackTraces().keySet().stream()
				.anyMatch(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")));
	}

	@Test
	public void informationAndDeviceId() {
		BaseSdk.init(activity, "app1", null, null);
		Information info = BaseSdk.getInformation(activity);
		assertEquals(BaseSdk.getDeviceIdSync(activity), info.getDeviceId());
		assertFalse(info.getDeviceId().isEmpty());
		assertEquals("1", info.getDeviceType());
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getDeviceVersionCode());
		assertEquals("android", info.getDeviceOS());
		assertEquals(Build.MODEL, info.getDeviceMobile());
		assertEquals("Android+" + Build.VERSION.RELEASE, info.getDeviceOsVer());
		assertTrue(info.getDevicePixel().matches("\\d+\\*\\d+\\*\\d+"));
		assertNotNull(info.getDeviceNetwork());
		assertNotNull(info.getDeviceCarrier());
		assertEquals("1.0", info.getAppVersionName());
		assertEquals("1", info.getAppVersionCode());
	}

	@Test
	public void crashIsStoredAndUploadedOnNextStart() throws Exception {
		BaseSdk.init(activity, "app1", null, null);
		await(() -> AnalyticsServer.requests().contains("/activate")); // this start's reports are done
		// uncaughtException would end the JVM; its handling part runs alone
		Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
		handle.setAccessible(true);
		handle.invoke(Thread.getDefaultUncaughtExceptionHandler(), new IllegalStateException("boom"));
		assertEquals(1, new CollectDatabase(activity).queryRows(3, "").size());

		restart();
		BaseSdk.init(activity, "app1", null, null);
		CollectDatabase db = new CollectDatabase(activity);
		await(() -> AnalyticsServer.items(3).size() == 1 && db.queryRows(3, "").isEmpty());
		List<Object> exception = AnalyticsServer.items(3).get(0);
		assertTrue(((String) exception.get(1)).contains("IllegalStateException: boom"));
		// Index 3 of an exception item is a 32-character string.
		assertEquals(32, ((String) exception.get(3)).length());
	}

	@Test
	public void blacklistedEventsAreDropped() throws Exception {
		AnalyticsServer.blockEvent("app1", "bad");
		AnalyticsServer.blockEventValues("app1", "pay", "serverId", "7");
		BaseSdk.init(activity, "app1", "ch1", "g1");
		// Waiting for the list first makes the events below get filtered instead of racing the
		// fetch.
		await(() -> BlackListAction.getBlackList(activity, "app1", "ch1", "g1") != null);
		BaseSdk.onEvent(activity, "bad");
		Map<String, Object> blocked = new HashMap<String, Object>();
		blocked.put("serverId", "7");
		BaseSdk.onEvent(activity, "pay", "pay", blocked);
		Map<String, Object> allowed = new HashMap<String, Object>();
		allowed.put("serverId", "8");
		BaseSdk.onEvent(activity, "pay", "pay", allowed);
		BaseSdk.onEvent(activity, "good");
		CollectDatabase db = new CollectDatabase(activity);
		await(() -> eventIds().containsAll(List.of("good", "pay")) && db.queryRows(2, "").isEmpty());
		List<String> ids = eventIds();
		assertFalse(ids.contains("bad"));
		// Only the pay event whose serverId is not "7" gets through.
		assertEquals(1, ids.stream().filter("pay"::equals).count());
		assertEquals("8", params("pay").get("serverId"));
	}

	@Test
	public void failedUploadKeepsTheRows() throws Exception {
		AnalyticsServer.rejectUploads(true);
		BaseSdk.init(activity, "app1", null, null);
		BaseSdk.onEvent(activity, "kept");
		CollectDatabase db = new CollectDatabase(activity);
		await(() -> stored(db).contains("kept"));
		// Counts the attempts so far, then waits for at least two more rejected ones; the row must
		// survive them all.
		long tries = AnalyticsServer.requests().stream().filter("/collect"::equals).count();
		await(() -> AnalyticsServer.requests().stream().filter("/collect"::equals).count() > tries + 1);
		assertTrue(stored(db).contains("kept"));
		assertFalse(eventIds().contains("kept"));

		AnalyticsServer.rejectUploads(false);
		await(() -> eventIds().contains("kept") && db.queryRows(2, "").isEmpty());
	}

	@Test
	public void noAppIdDisablesAnalytics() throws Exception {
		PackageManager pm = activity.getPackageManager();
		// Without this metadata, init(activity) has no app id.
		shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("TD_APP_ID");
		BaseSdk.init(activity);
		BaseSdk.onResume(activity);
		BaseSdk.onEvent(activity, "x");
		BaseSdk.onPause(activity);
		// Nothing is expected to happen, so a fixed wait stands in for await.
		Thread.sleep(1500);
		assertTrue(AnalyticsServer.requests().isEmpty());
		assertTrue(new CollectDatabase(activity).queryRows(0, "").isEmpty());
		assertTrue(new CollectDatabase(activity).queryRows(2, "").isEmpty());
	}
}
