// Stand-in for the UC channel SDK behind UCGameSdk (sign-in and billing): no UC account service or
// payment here. Sign-in gives this install one channel account and hands out a new session for it;
// pay makes a channel order that the user leaves unpaid, unless a test called setUserPays(true).
// Results are published as the SDK's events on the main thread. accountOf and paidAmount are what
// the channel's server would tell the game's server.
package cn.uc.gamesdk.loader;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.ISdk;
import cn.uc.gamesdk.even.EventPublisher;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LocalSdk implements ISdk {
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> paidOrders = new ConcurrentHashMap<String, String>();
	private static final AtomicInteger orderCount = new AtomicInteger();
	private static boolean userPays;

	private final Application application;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String session;

	LocalSdk(Application application) {
		this.application = application;
	}

	/** Billing answers unpaid; only a test sets that the user pays the following orders. */
	public static void setUserPays(boolean pays) {
		userPays = pays;
	}

	/** The channel account of a session this SDK handed out, or null. */
	public static String accountOf(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	/** The amount paid for the game's order id (cpOrderId), or null when unpaid. */
	public static String paidAmount(String cpOrderId) {
		return cpOrderId == null ? null : paidOrders.get(cpOrderId);
	}

	private void publish(final int event, final Object data) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				EventPublisher.instance().publish(event, data);
			}
		});
	}

	@Override
	public void init(Activity activity, SDKParams params) {
		publish(101, "初始化成功");
	}

	@Override
	public void login(Activity activity, SDKParams params) {
		SharedPreferences sp = application.getSharedPreferences("uc_local_sdk", 0);
		String account = sp.getString("account", null);
		if (account == null) {
			account = String.valueOf(100000000 + new Random().nextInt(900000000));
			sp.edit().putString("account", account).commit();
		}
		session = UUID.randomUUID().toString();
		sessions.put(session, account);
		publish(4, session);
	}

	@Override
	public void pay(Activity activity, SDKParams params) {
		String amount = String.valueOf(params.get("amount"));
		OrderInfo order = new OrderInfo("UC" + orderCount.incrementAndGet(), Float.parseFloat(amount), 0, "UC账户");
		publish(7, order);
		// No payment step runs here; the order counts as paid only after a test has set userPays.
		if (userPays) {
			paidOrders.put(String.valueOf(params.get("cpOrderId")), amount);
		}
		publish(8, order);
	}

	@Override
	public void submitRoleData(Activity activity, SDKParams params) {
		android.util.Log.i("LocalSdk", "role data " + params);
	}

	@Override
	public void logout(Activity activity, SDKParams params) {
		if (session == null) {
			publish(14, null);
		} else {
			sessions.remove(session);
			session = null;
			publish(13, null);
		}
	}

	@Override
	public void exit(Activity activity, SDKParams params) {
		publish(15, "退出");
	}

	@Override
	public void execute(Activity activity, SDKParams params) {
		android.util.Log.i("LocalSdk", "no channel action " + params.get("action", ""));
	}
}
