package com.renvanex.base.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bf.host.Servers;
import com.renvanex.base.BaseSdkTest;
import com.renvanex.base.collect.CollectInfoManager;
import com.renvanex.base.collect.DeviceInfo;
import com.renvanex.base.collect.EventInfo;
import com.renvanex.base.collect.Packable;
import com.renvanex.base.collect.Packet;
import com.renvanex.base.collect.SessionInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEntryTest {
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void tearDown() {
		CollectInfoManager.cancelRemoteTask();
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void sessionIsSplitAtAResumeMoreThan30SecondsAfterThePause() throws Exception {
		Servers.start();
		BaseSdkTest.restart();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AnalyticsEntry entry = new AnalyticsEntry();
		entry.init(activity, "app1", null, null);

		entry.onResume(activity);
		SessionInfo first = entry.currentSession;
		entry.onPause(activity);
		entry.onResume(activity);
		assertSame(first, entry.currentSession);

		// pages kept open for a minute stay in the session
		first.startTime -= 60000;
		entry.onPause(activity);
		entry.onResume(activity);
		assertSame(first, entry.currentSession);

		// back after a minute away, in a session that started 90 s before the pause
		entry.onPause(activity);
		// The resume now comes 60 s after the pause, past the 30 s limit.
		entry.lastActivityTime -= 60000;
		first.startTime = entry.lastActivityTime - 90000;
		entry.onResume(activity);
		assertNotSame(first, entry.currentSession);
		// Duration is in seconds: 90000 ms from the session start to the pause.
		assertEquals(90, first.duration);
		// Interval runs from the previous session's start: 90 s before the pause plus at least 60
		// s away, so at least 150000 ms.
		assertTrue(entry.currentSession.interval >= 150000);
		// The new page's refer is the page left before.
		assertEquals("android.app.Activity", entry.currentPage.refer);
	}

	@Test
	public void packetSizeIsTheBytesWritten() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeviceInfo deviceInfo = new DeviceInfo(activity);

		// the device detail, and 16 sessions of 16 events each
		Packet packet = new Packet(new AppContext(activity), deviceInfo);
		packet.addItem(1, deviceInfo.createPacker());
		for (int i = 0; i < 16; i++) {
			SessionInfo session = new SessionInfo();
			session.sessionId = "s" + i;
			session.activities = new ArrayList<Packable>();
			session.events = new ArrayList<Packable>();
			for (int j = 0; j < 16; j++) {
				EventInfo event = new EventInfo();
				event.eventId = "e" + j;
				event.sessionId = session.sessionId;
				session.events.add(event);
			}
			packet.add(2, session);
		}
		// 16 sessions of 16 events make any per-item miscount in getSize add up to a visible
		// difference.
		assertEquals(packet.toBytes().length, packet.getSize());
	}
}
