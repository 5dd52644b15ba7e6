/*
 * Collects analytics sessions, page views, custom events and crash records, and uploads them
 * through request actions. init must run first because it creates appContext and deviceInfo, which
 * every other method reads. init also disables analytics when no app id is set, then starts
 * blacklist, daily-activity and collection work, and obtains the device id; that triggers the
 * server-address request, whose callbacks start the device and exception uploads. onResume and
 * onPause keep currentSession, currentPage and lastActivityTime in step, and a session is split
 * when more than 30 s pass between leaving a page and the next resume. trackEvent tags events with
 * the current session after two blacklist checks, and most work is skipped while ConfigAction
 * reports analysis disabled.
 */
package com.renvanex.base.runtime;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.Information;
import com.renvanex.base.ObtainDeviceidCallback;
import com.renvanex.base.action.ActionObserver;
import com.renvanex.base.action.ActionSupport;
import com.renvanex.base.action.BlackListAction;
import com.renvanex.base.action.ConfigAction;
import com.renvanex.base.action.HttpHelper;
import com.renvanex.base.action.RequestFactory;
import com.renvanex.base.collect.ActivityInfo;
import com.renvanex.base.collect.CollectInfoManager;
import com.renvanex.base.collect.DeviceIdProvider;
import com.renvanex.base.collect.DeviceInfo;
import com.renvanex.base.collect.EventInfo;
import com.renvanex.base.collect.ExceptionInfo;
import com.renvanex.base.collect.Packet;
import com.renvanex.base.collect.SessionInfo;
import com.renvanex.base.util.JsonUtils;
import com.renvanex.base.util.NetworkUtils;
import com.renvanex.base.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * 统计分析SDK入口，负责会话、页面、事件与异常的收集和上报。
 */
public class AnalyticsEntry {
	DeviceInfo deviceInfo;
	AppContext appContext;
	/**
	 * Filled once by getInformation and then returned as is, so later changes to appContext are
	 * not reflected.
	 */
	Information information;
	/**
	 * Session that new pages and events are tagged with; created on first need by onResume or
	 * trackEvent and replaced after a gap of more than 30 s.
	 */
	SessionInfo currentSession;
	/**
	 * Page opened by the latest onResume; its name also becomes the refer of the next page.
	 */
	ActivityInfo currentPage;
	/**
	 * Wall-clock millis of the last matching onPause, or of the resume that began the current
	 * session.
	 */
	long lastActivityTime;
	/**
	 * True while a session upload is in flight, so a second reportPendingSessions call returns at
	 * once; both callbacks clear it.
	 */
	boolean sessionReporting;

	/**
	 * 
	 * 事件是否不在黑名单中
	 * 
	 * @param eventId
	 *            事件名称
	 * @return true 允许， false 不允许
	 */
	private boolean isEventAllowed(Context context, String eventId) {
		// The list is fetched on every call for the current app, channel and group; a null list
		// lets every event through.
		ArrayList<String> blackList = BlackListAction.getBlackList(context, appContext.getAppId(), appContext.getChannelId(), appContext.getGroupId());
		return blackList == null || !blackList.contains(eventId);
	}

	private boolean isMapAllowed(Context context, String eventId, Map<String, Object> data) {
		try {
			// The first entry whose name equals eventId and whose groups share a value with data
			// decides: a blocked entry drops the event; with no match the event is allowed.
			ArrayList<BlackListAction.BlackWhiteItem> blackWhiteList = BlackListAction.getBlackWhiteList(context, appContext.getAppId(), appContext.getGroupId());
			if (blackWhiteList != null) {
				for (BlackListAction.BlackWhiteItem item : blackWhiteList) {
					// With a null data map and a matching name, hasSameValue throws; the catch
					// below logs it and the event is allowed.
					if (eventId.equals(item.name) && hasSameValue(data, item.groups))
						return !item.blocked;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 判断map1中是否有值出现在map2同名key对应的JSON列表中
	 */
	public static boolean hasSameValue(Map<String, ?> map1, Map<String, ?> map2) {
		boolean result = false;
		for (Object key : map1.keySet()) {
			if (map2.containsKey(key)) {
				try {
					ArrayList<?> array = JsonUtils.parseStringList(map2.get(key).toString());
					if (array != null && array.contains(map1.get(key))) {
						Log.e("BaseSdkEntry", String.format("exist same value between map1 %s and map2 %s", key + "|" + map1.get(key), array));
						result = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 请求适配服务器
	 */
	private void requestServerAddress(final Context context) {
		ActionSupport action = RequestFactory.create(context, 3);
		action.buildParams(appContext.getAppId(), appContext.getGroupId(), appContext.getClientType(), appContext.getSdkVersion(),
				deviceInfo.osVersion);
		// Both callbacks go on to onServerAddressReady, so the later uploads run whether or not
		// the address request succeeded.
		action.addObserver(new ActionObserver(action) {
			@Override
			public void onSuccess(Object object) {
				Log.i("BaseSdkEntry", "get server address success");
				onServerAddressReady(context);
			}

			@Override
			public void onError(int resultCode, String message) {
				Log.i("BaseSdkEntry", "get server address failure");
				onServerAddressReady(context);
			}
		});
		action.execute();
	}

	/**
	 * 上报设备信息
	 */
	private void reportDeviceInfo(Context context) {
		if (!ConfigAction.isDisabled()) {
			ActionSupport action = RequestFactory.create(context, 0);
			action.buildParams(appContext.getAppId(), appContext.getGroupId(), appContext.getChannelId(), deviceInfo.mid, "null",
					NetworkUtils.getPhoneNumber(context), appContext.getClientType(), Build.MODEL, appContext.getVersionName());
			action.execute();
		}
	}

	/**
	 * 上报日活跃用户
	 */
	private void reportDailyActive(Context context) {
		try {
			// Whole days since the epoch in UTC, counted by integer division; 172,800,000 ms gives
			// day 2.
			long current = System.currentTimeMillis() / (24 * 3600 * 1000);
			String activeApps = ResourceUtils.getCachedString(context, "activeAppsTime");
			long lastLaunch = 0;
			if (!TextUtils.isEmpty(activeApps)) {
				lastLaunch = Long.parseLong(activeApps);
			}
			// Any change of day number counts as a new day, and a missing cache value reads as day
			// 0, so the first launch also calls Packet.onNewDay.
			if (lastLaunch != current) {
				Packet.onNewDay(context);
				Log.i("BaseSdkEntry", "the interval more than one day for launch");
			}
			ResourceUtils.saveCachedString(context, "activeAppsTime", String.valueOf(current));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报设备详细信息,仅一次.
	 */
	private void reportDeviceDetailOnce(final Context context) {
		if (!ConfigAction.isDisabled()) {
			String isFirstStr = ResourceUtils.getCachedString(context, "firstLaunch");
			// Any stored value counts as done; the key is written only in onSuccess, so a failed
			// upload is tried again on the next call.
			if (isFirstStr != null) {
				Log.i("BaseSdkEntry", "device detail has been reported");
				return;
			} else {
				ActionSupport action = RequestFactory.create(context, 1);
				Packet packet = new Packet(appContext, deviceInfo);
				packet.addItem(1, deviceInfo.createPacker());
				action.buildParams(packet);
				action.addObserver(new ActionObserver(action) {
					@Override
					public void onSuccess(Object object) {
						ResourceUtils.saveCachedString(context, "firstLaunch", "true");
						Log.i("BaseSdkEntry", "report device detail success");
					}

					@Override
					public void onError(int resultCode, String message) {
						Log.i("BaseSdkEntry", "report device detail failure");
					}
				});
				action.execute();
			}
		}
	}

	/**
	 * 上报用户统计
	 * 
	 */
	private void reportPendingSessions(final Context context) {
		if (!ConfigAction.isDisabled()) {
			if (sessionReporting) {
				return;
			}
			// A null packet means no stored sessions, so the remote task is cancelled and no
			// request is sent.
			final Packet packet = CollectInfoManager.packSessions(appContext, deviceInfo);
			if (packet == null) {
				Log.w("BaseSdkEntry", "session in db is empty, cancel remote task");
				CollectInfoManager.cancelRemoteTask();
				return;
			}
			sessionReporting = true;
			// The items are captured now, so the success callback deletes exactly the rows that
			// were sent, not rows added during the upload.
			final List<Packet.BatchItem> sessions = packet.getItems();
			ActionSupport action = RequestFactory.create(context, 1);
			action.buildParams(packet);
			action.addObserver(new ActionObserver(action) {
				@Override
				public void onSuccess(Object object) {
					Log.i("BaseSdkEntry", "report sessions success...");
					for (Packet.BatchItem item : sessions) {
						SessionInfo session = (SessionInfo) item.data;
						// 当前仍在进行的session不删除
						if (currentSession == null || !currentSession.sessionId.equals(session.sessionId)) {
							CollectInfoManager.deleteRows(0, String.valueOf(session.rowId));
						}
						CollectInfoManager.deleteRows(1, session.pageIds);
						CollectInfoManager.deleteRows(2, session.eventIds);
						if (DebugFlags.isDebugEnabled()) {
							Log.i("BaseSdkEntry", "report sessions success " + String.valueOf(packet));
						}
					}
					sessionReporting = false;
				}

				@Override
				public void onError(int resultCode, String message) {
					Log.i("BaseSdkEntry", "report sessions failure, cancel remote task");
					// Nothing is deleted on failure, so the same rows are packed again on a later
					// call.
					CollectInfoManager.cancelRemoteTask();
					sessionReporting = false;
				}
			});
			action.execute();
		}
	}

	/**
	 * 上报异常信息
	 */
	private void reportPendingExceptions(final Context context) {
		if (!ConfigAction.isDisabled()) {
			final Packet packet = CollectInfoManager.packExceptions(appContext, deviceInfo);
			if (packet == null) {
				Log.w("BaseSdkEntry", "exception in db is empty");
				return;
			}
			ActionSupport action = RequestFactory.create(context, 1);
			action.buildParams(packet);
			action.addObserver(new ActionObserver(action) {
				@Override
				public void onSuccess(Object object) {
					Log.i("BaseSdkEntry", "report exceptions success");
					// Exception rows are deleted only after a successful upload; on failure they
					// stay stored for the next call.
					for (Packet.BatchItem item : packet.getItems()) {
						CollectInfoManager.deleteRows(3, String.valueOf(((ExceptionInfo) item.data).rowId));
					}
				}

				@Override
				public void onError(int resultCode, String message) {
					Log.i("BaseSdkEntry", "report exceptions failure");
				}
			});
			action.execute();
		}
	}

	/**
	 * 新建Session
	 */
	private SessionInfo createSession(Context context) {
		SessionInfo session = new SessionInfo();
		session.startTime = System.currentTimeMillis();
		session.sessionId = UUID.randomUUID().toString();
		// Records connectivity at creation as 1 or -1.
		session.isConnected = NetworkUtils.isNetworkConnected(context) ? 1 : -1;
		session.launchType = 0;
		// onResume overwrites this for a session that replaces an earlier one.
		session.interval = 0;
		return session;
	}

	private void onServerAddressReady(Context context) {
		reportDeviceDetailOnce(context);
		reportPendingExceptions(context);
		// Device activation is reported only when HttpHelper says the China server is in use.
		if (HttpHelper.isChinaServer()) {
			// 上报设备第一次激活
			reportDeviceInfo(context);
		}
	}

	/**
	 * 请求黑名单
	 */
	private void requestBlackList(Context context) {
		// The cast holds only while RequestFactory returns a BlackListAction for this kind;
		// otherwise it throws ClassCastException.
		BlackListAction action = (BlackListAction) RequestFactory.create(context, 4);
		action.buildParams(appContext.getAppId(), appContext.getChannelId(), appContext.getGroupId());
		action.addObserver(new ActionObserver(action) {

			@Override
			public void onSuccess(Object object) {
				Log.i("BaseSdkEntry", "get blackList success");
			}
		});
		action.execute();
	}

	/**
	 * 获取此设备的Unique ID
	 * 
	 * @return 设备DeviceID
	 */
	public String getDeviceId(Context context) {
		try {
			return DeviceIdProvider.getDeviceId(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fallback string returned when DeviceIdProvider throws.
		return "unkonw";
	}

	public void onResume(Activity activity) {
		if (!ConfigAction.isDisabled()) {
			// The first resume after start creates and stores a session; lastActivityTime is then
			// raised to its start, so no split happens.
			if (currentSession == null) {
				currentSession = createSession(activity);
				CollectInfoManager.enqueue(currentSession);
			}
			long time = System.currentTimeMillis();
			// 上次离开页面的时间不早于session开始时间
			if (lastActivityTime < currentSession.startTime) {
				lastActivityTime = currentSession.startTime;
			}
			// Time from session start to the last pause; under 500 ms it becomes -1000, so the
			// stored duration reads -1, and 45,600 ms stores 45 s after truncation.
			long diffTime = lastActivityTime - currentSession.startTime;
			if (diffTime < 500) {
				diffTime = -1000;
			}
			// 上次离开页面到现在超过30秒则生成新的session
			if (time - lastActivityTime > 30000L) {
				// The old session keeps only start-to-last-pause, while the new one's interval is
				// start-to-now; start 0, pause 60,000, resume 100,000 gives a 40,000 ms gap,
				// duration 60 and interval 100,000.
				currentSession.duration = diffTime / 1000;
				CollectInfoManager.updateRecord(currentSession);
				long duration = time - currentSession.startTime;

				// 创建一个新的session
				currentSession = createSession(activity);
				currentSession.interval = duration;
				CollectInfoManager.enqueue(currentSession);
				// Later split checks measure from this resume, not from the pause before the gap.
				lastActivityTime = time;
			}

			// The previous page becomes the refer; it is empty for the first page in the process.
			String ref = currentPage != null ? currentPage.name : "";
			currentPage = new ActivityInfo();
			currentPage.name = activity.getLocalClassName();
			currentPage.sessionId = currentSession.sessionId;
			currentPage.startTime = time;
			currentPage.duration = 0;
			currentPage.refer = ref;
			// Monotonic clock stored beside the wall-clock start, so it is unaffected by changes
			// to the system time.
			currentPage.realtime = SystemClock.elapsedRealtime();

			CollectInfoManager.enqueue(currentPage);
		}
	}

	public void fetchDeviceId(Context context, ObtainDeviceidCallback callback) {
		try {
			String deviceId = DeviceIdProvider.getDeviceId(context);
			// The callback runs only when the provider returns; if it throws, the error is logged
			// and the callback never runs, so init then sends no server-address request.
			if (callback != null) {
				callback.onReceived(deviceId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统计事件
	 * 
	 * @param eventId
	 *            事件名称
	 */
	public void trackEvent(final Context context, String eventId, String label, final Map<String, Object> param) {
		if (ConfigAction.isDisabled()) {
			Log.e("BaseSdkEntry", "remote disabled analysis");
			return;
		}
		if (isEventAllowed(context, eventId)) {
			if (isMapAllowed(context, eventId, param)) {
				// Events sent before any onResume still get a session, created here.
				if (currentSession == null) {
					currentSession = createSession(context);
					CollectInfoManager.enqueue(currentSession);
				}
				EventInfo event = new EventInfo();
				event.eventId = eventId;
				event.eventExt = label;
				event.eventMap = param;
				event.eventTime = System.currentTimeMillis();
				event.sessionId = currentSession.sessionId;
				CollectInfoManager.enqueue(event);
				return;
			} else {
				Log.e("BaseSdkEntry", String.format("remote disabled map for eventId: %s with map: %s", eventId, param));
			}
		} else {
			Log.e("BaseSdkEntry", "remote disabled event for " + eventId);
		}
	}

	/**
	 * 设置配置参数中的appid
	 */
	public void setAppId(String appId) {
		appContext.setAppId(appId);
	}

	public boolean init(final Context context, String appId, String channelId, String groupId) {
		// Runs first so that logConfig and the debug logging below see the flag.
		DebugFlags.init(context);
		deviceInfo = new DeviceInfo(context);
		DeviceIdProvider.attach(context, deviceInfo);
		appContext = new AppContext(context);
		// Empty arguments keep the values that AppContext read from the manifest.
		if (!TextUtils.isEmpty(appId)) {
			appContext.setAppId(appId);
		}
		if (!TextUtils.isEmpty(channelId)) {
			appContext.setChannelId(channelId);
		}
		if (!TextUtils.isEmpty(groupId)) {
			appContext.setGroupId(groupId);
		}
		appContext.logConfig();
		if (TextUtils.isEmpty(appContext.getAppId())) {
			Log.e("BaseSdkEntry", "----------------------------");
			Log.e("BaseSdkEntry", "analytics sdk appid is empty");
			Log.e("BaseSdkEntry", "----------------------------");
			// A missing app id disables analysis globally and returns before any network or
			// collection work starts.
			ConfigAction.setDisabled(true);
			return false;
		}
		Log.i("BaseSdkEntry", "analytics sdk appid setted");
		// 请求黑名单
		requestBlackList(context);
		// The first getInstance call installs the crash handler; the app context it stores
		// supplies the version code for crash records.
		CrashHandler.getInstance(context).setAppContext(appContext);
		// 上报活跃用户
		reportDailyActive(context);
		// 初始化数据采集
		CollectInfoManager.init(context, new Runnable() {
			@Override
			public void run() {
				// Without a device id, this only calls the provider, with no callback, so mid
				// stays unset and sessions wait for a later run.
				if (deviceInfo.mid == null) {
					fetchDeviceId(context, null);
				} else {
					reportPendingSessions(context);
				}
			}
		});

		fetchDeviceId(context, new ObtainDeviceidCallback() {
			@Override
			public void onReceived(String deviceId) {
				// mid must be set before requestServerAddress, since reportDeviceInfo and the
				// packets read it.
				deviceInfo.mid = deviceId;
				requestServerAddress(context);
			}
		});
		return true;
	}

	/**
	 * 获取基本信息
	 */
	public Information getInformation(Context context) {
		if (information != null) {
			return information;
		}
		information = new Information();
		information.putData("deviceId", DeviceIdProvider.getDeviceId(context));
		information.putData("deviceType", appContext.getClientType());
		information.putData("deviceVersionCode", deviceInfo.sdkVersion);
		information.putData("deviceOS", "android");
		information.putData("deviceMobile", deviceInfo.model);
		information.putData("deviceBrand", deviceInfo.brand);
		information.putData("deviceOsVer", deviceInfo.osVersion);
		information.putData("devicePixel", deviceInfo.screenResolution);
		// A deviceFlag of 0 reports the literal "wifi"; any other value reports networkType.
		information.putData("deviceNetwork", (deviceInfo.deviceFlag == 0) ? "wifi" : deviceInfo.networkType);
		information.putData("deviceCarrier", deviceInfo.operatorName);
		information.putData("appVersionName", appContext.getVersionName());
		information.putData("appVersionCode", appContext.getVersionCode());
		return information;
	}

	public void onPause(Activity activity) {
		if (!ConfigAction.isDisabled()) {
			// A page is closed only when the pausing activity has the same class name as the page
			// opened by the last onResume.
			if (currentPage != null && activity.getLocalClassName().equals(currentPage.name)) {
				long time = System.currentTimeMillis();
				currentPage.duration = (int) (time - currentPage.startTime);
				CollectInfoManager.updateRecord(currentPage);
				// The next onResume compares against this time to decide whether to start a new
				// session.
				lastActivityTime = time;
			} else {
				Log.e("BaseSdkEntry", "did you forget to call onResume or onPause? " + activity.getLocalClassName());
			}
		}
	}

	/**
	 * 设置渠道Id
	 * 
	 * @param channelId
	 *            渠道ID
	 */
	public void setChannelId(String channelId) {
		// Like the other setters, this needs init first, because appContext is created there.
		appContext.setChannelId(channelId);
	}

	/**
	 * 设置GroupId
	 */
	public void setGroupId(String groupId) {
		appContext.setGroupId(groupId);
	}

	/**
	 * 设置区服ID
	 */
	public void setAreaId(String areaId) {
		appContext.setAreaId(areaId);
	}
}
