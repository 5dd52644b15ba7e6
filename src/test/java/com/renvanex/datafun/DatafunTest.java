package com.renvanex.datafun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bf.host.DatafunServer;
import com.bf.host.Servers;
import com.renvanex.datafun.entry.CollectDatabase;
import com.renvanex.datafun.entry.ConfigContext;
import com.renvanex.datafun.entry.DatafunConfig;
import com.renvanex.datafun.protocol.entity.EventInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatafunTest {
    private static final String DEFAULT_URL = "http://data.analytics.example/msgpack";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // These server lists are static and shared by all tests, so each test starts from empty
        // records.
        DatafunServer.enabledEvents.clear();
        DatafunServer.configRequests.clear();
        DatafunServer.devices.clear();
        DatafunServer.events.clear();
        // URL_HOST is static and init may overwrite it from manifest metadata, so it is reset
        // before every test.
        DatafunConfig.URL_HOST = DEFAULT_URL;
        // Datafun keeps its single instance in statics, which outlive a test in the same JVM.
        field(Datafun.class, "inited").set(null, false);
        // With instance cleared, the next init builds a fresh entry instead of reusing one from an
        // earlier test.
        field(Datafun.class, "instance").set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void initReportsDeviceOnceAndLoadsTheEnabledEvents() throws Exception {
        String url = "http://data.analytics.example:8003/msgpack";
        // This metadata overrides URL_HOST, as the check below the wait shows.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("YMN_DATAFUN_URL", url);
        DatafunServer.enabledEvents.addAll(Arrays.asList("level_up", "pay"));
        Datafun.init(app);
        // init works in the background, so this polls until the config is loaded and the device is
        // marked reported; "quit" was never enabled.
        waitFor(() -> config().isEventEnable("level_up") && !config().isEventEnable("quit")
                && app.getSharedPreferences("datafun", 0).getBoolean("device_reported", false));
        assertEquals(url, DatafunConfig.URL_HOST);
        assertEquals(1, DatafunServer.devices.size());
        assertEquals(Datafun.getDeviceId(app), DatafunServer.devices.get(0).mid);
        // The enabled ids are stored comma-joined, in the order the server sent them.
        assertEquals("level_up,pay", app.getSharedPreferences("resource_cfg", 0).getString("events_enable", null));

        // A later start asks for the config again but does not report the device a second time.
        field(Datafun.class, "inited").set(null, false);
        Datafun.init(app);
        waitFor(() -> DatafunServer.configRequests.size() == 2);
        assertEquals(1, DatafunServer.devices.size());
    }

    @Test
    public void enabledEventIsUploadedAndDeletedDisabledIsDropped() throws Exception {
        startWithEnabled("level_up");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("lv", 5);
        // A negative value and a null value are included to check that both survive the upload.
        map.put("delta", -3);
        map.put("note", null);
        Datafun.onEvent("level_up", "hero", map);
        Datafun.onEvent("quit");
        // Waits for both the upload and the deletion of the stored row.
        waitFor(() -> DatafunServer.events.size() == 1 && storedEvents().isEmpty());
        assertEquals(1, DatafunServer.events.size());
        EventInfo got = DatafunServer.events.get(0);
        assertEquals("level_up", got.eid);
        assertEquals("hero", got.ext);
        // Integer values come back as Long.
        assertEquals(5L, got.map.get("lv"));
        assertEquals(-3L, got.map.get("delta"));
        // A null value keeps its key.
        assertTrue(got.map.containsKey("note"));
        assertNull(got.map.get("note"));
    }

    @Test
    public void initWithAPhoneIdThatThrows() throws Exception {
        // From Android 10 the phone identifiers throw for an app that holds only READ_PHONE_STATE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow makes the identifier calls throw even though the permission is granted;
        // getDeviceId must still return a non-empty id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Datafun.init(app);
        assertFalse(Datafun.getDeviceId(app).isEmpty());
    }

    @Test
    public void failedUploadKeepsTheRowsForTheNextUpload() throws Exception {
        startWithEnabled("level_up");
        // An unreachable host makes the upload fail, so the row must stay stored.
        DatafunConfig.URL_HOST = "http://unreachable.example/msgpack";
        Datafun.onEvent("level_up", "first");
        waitFor(() -> failedUploads() == 1);
        assertEquals(1, storedEvents().size());

        DatafunConfig.URL_HOST = DEFAULT_URL;
        Datafun.onEvent("level_up", "second");
        // The next upload also sends the row that failed before, ahead of the new one.
        waitFor(() -> DatafunServer.events.size() == 2 && storedEvents().isEmpty());
        assertEquals("first", DatafunServer.events.get(0).ext);
    }

    @Test
    public void deviceIdChannelAndVersion() throws Exception {
        // Before init there is no device id and no channel.
        assertNull(Datafun.getDeviceId(app));
        assertNull(Datafun.getChannel());
        Datafun.init(app);
        String mid = Datafun.getDeviceId(app);
        assertFalse(mid == null || mid.isEmpty());
        // The id is persisted under this key in resource_cfg.
        assertEquals(mid, app.getSharedPreferences("resource_cfg", 0).getString("pref.deviceid.key.bf", null));
        assertEquals("1001", Datafun.getChannel());
        assertEquals("1.1.2", Datafun.getVersion());
    }

    private void startWithEnabled(String... ids) throws Exception {
        DatafunServer.enabledEvents.addAll(Arrays.asList(ids));
        Datafun.init(app);
        // Only ids[0] is checked; "quit" stays disabled because it is never added.
        waitFor(() -> config().isEventEnable(ids[0]) && !config().isEventEnable("quit"));
    }

    private ConfigContext config() throws Exception {
        Object entry = field(Datafun.class, "instance").get(null);
        return (ConfigContext) field(entry.getClass(), "remoteConfig").get(entry);
    }

    private List<EventInfo> storedEvents() {
        // 100 rows is more than any test here stores.
        return new CollectDatabase(app).selectEvents(100);
    }

    private static long failedUploads() {
        // Failures are counted from the log lines under the DatafunEntry tag.
        return ShadowLog.getLogsForTag("DatafunEntry").stream()
                .filter(item -> item.msg.startsWith("report events failure")).count();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms and fails with "timed out" after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
