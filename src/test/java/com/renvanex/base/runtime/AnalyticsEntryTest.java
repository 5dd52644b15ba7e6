package com.renvanex.base.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bf.host.Servers;
import com.renvanex.base.BaseSdkTest;
import com.renvanex.base.collect.CollectInfoManager;
import com.renvanex.base.collect.SessionInfo;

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
	public void sessionLongerThan30SecondsIsSplitAtTheNextResume() throws Exception {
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

		// the session started a minute before the last pause
		first.startTime -= 60000;
		entry.onPause(activity);
		entry.onResume(activity);
		assertNotSame(first, entry.currentSession);
		assertEquals(60, first.duration);
		assertTrue(entry.currentSession.interval >= 60000);
		assertEquals("android.app.Activity", entry.currentPage.refer);
	}
}
