package com.renvanex.woa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.bf.host.Servers;
import com.bf.host.WoaServer;
import com.renvanex.base.util.ResourceUtils;
import com.renvanex.woa.data.LoginConfig;
import com.renvanex.woa.data.LoginConfigStore;
import com.renvanex.woa.data.LoginHistory;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WoaSdkTest {
	private Activity activity;
	private LoginConfigStore store;

	/** Hears every WOA listener's callback. */
	static class Probe implements OnLoginListener, OnRegisterListener, OnGetSmsCaptchaListener, OnRegisterBySmsListener,
			OnCheckAccountExistListener, OnBindListener, OnChangePasswordListener, OnResetPasswordListener,
			OnSetRealInfoListener {
		/**
		 * Set on the SDK's callback thread and polled from the test thread.
		 */
		volatile String[] success;
		volatile String failure;

		public void onSuccess(String a, String b, String c) { success = new String[] { a, b, c }; }
		public void onSuccess(String a) { success = new String[] { a }; }
		/**
		 * The boolean is stored as "true" or "false", so results compare as string arrays.
		 */
		public void onSuccess(boolean existing, String account) { success = new String[] { "" + existing, account }; }
		public void onSuccess() { success = new String[0]; }
		public void onFailure(int code, String msg) { failure = code + " " + msg; }
	}

	@Before
	public void setUp() throws Exception {
		Servers.start();
		// Resets WoaSdk's static state, so every test starts uninitialized;
		// beforeInitTheCallsReportPluginNotLoaded depends on this.
		for (String name : new String[] { "initialized", "plugin", "tokenInfo" }) {
			Field field = WoaSdk.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.equals("initialized") ? Boolean.FALSE : null);
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		store = new LoginConfigStore(activity.getApplicationContext());
	}

	private Probe call(Consumer<Probe> job) throws InterruptedException {
		Probe probe = new Probe();
		job.accept(probe);
		// Waits at most about 10 s and returns the probe even when nothing arrived, so ok() fails
		// on a timeout through assertNotNull.
		for (int i = 0; i < 1000 && probe.success == null && probe.failure == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return probe;
	}

	private String[] ok(Consumer<Probe> job) throws InterruptedException {
		Probe probe = call(job);
		assertNull(probe.failure);
		assertNotNull(probe.success);
		return probe.success;
	}

	private LoginConfig init() throws InterruptedException {
		WoaSdk.init(activity);
		// Init has finished once the guid it fetched is stored as the first login config.
		for (int i = 0; i < 1000 && store.getFirst() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return store.getFirst();
	}

	/** Registers and logs in; returns session id, user id and session key. */
	private String[] login(String account, String password) throws InterruptedException {
		ok(p -> WoaSdk.register(activity, account, password, p));
		return ok(p -> WoaSdk.login(activity, account, password, p));
	}

	@Test
	public void initStoresTheGuidAndTheServersKey() throws Exception {
		LoginConfig config = init();
		// The guid has 32 characters and the encryption key has 16.
		assertEquals(32, config.guid.length());
		assertEquals(16, config.encryptKey.length());
		assertEquals(WoaServer.PUB_KEY_VERSION, ResourceUtils.getCachedString(activity, "pubKeyVersion"));
		assertNotNull(ResourceUtils.getCachedString(activity, "pubKey"));
	}

	@Test
	public void registerUsesTheStoredGuidOnce() throws Exception {
		init();
		String[] first = ok(p -> WoaSdk.register(activity, "reg-ann", "pw-ann", p));
		assertEquals(WoaServer.accounts.get("reg-ann").sndaId, first[0]);
		assertEquals("pw-ann", WoaServer.accounts.get("reg-ann").password);
		assertArrayEquals(new String[] { "reg-ann", "pw-ann" }, new String[] { first[1], first[2] });
		// A registration uses up the stored guid and removes it.
		assertNull(store.getFirst());

		// the used guid is gone: the next registration fetches a fresh one
		ok(p -> WoaSdk.register(activity, "reg-ben", "pw-ben", p));
		// A second registration under the same name is refused with code 3.
		assertEquals("3 account exists", call(p -> WoaSdk.register(activity, "reg-ben", "x", p)).failure);
	}

	@Test
	public void anExpiredGuidIsDroppedForAFreshOne() throws Exception {
		long timeout = WoaServer.guidTimeout;
		// The guid expires after 1.5 s and the sleep lasts 1.6 s, so register must fetch a new
		// guid. The timeout is static, so finally restores it.
		WoaServer.guidTimeout = 1500;
		try {
			init();
			Thread.sleep(1600);
			ok(p -> WoaSdk.register(activity, "exp-cid", "pw", p));
		} finally {
			WoaServer.guidTimeout = timeout;
		}
	}

	@Test
	public void loginKeepsHistoryAndToken() throws Exception {
		init();
		String[] session = login("log-dan", "secret");
		assertEquals(WoaServer.accounts.get("log-dan").sndaId, session[1]);
		// The session key has 24 characters.
		assertEquals(24, session[2].length());
		assertEquals(session[0], WoaSdk.getTokenInfo().token);
		assertEquals(session[1], WoaSdk.getTokenInfo().userId);
		// The password is kept in the login history, which is what loginByHistory uses.
		assertEquals("secret", LoginHistory.load(activity).password);

		assertEquals("5 wrong password", call(p -> WoaSdk.login(activity, "log-dan", "nope", p)).failure);
		assertEquals("4 account not found", call(p -> WoaSdk.login(activity, "log-nobody", "x", p)).failure);
		assertEquals(session[1], ok(p -> WoaSdk.loginByHistory(activity, p))[1]);
	}

	@Test
	public void loginByHistoryWithoutHistoryFails() throws Exception {
		init();
		Probe probe = new Probe();
		// Without history the call returns false at once and reports 701 without any request.
		assertFalse(WoaSdk.loginByHistory(activity, probe));
		assertEquals("701 no history data", probe.failure);
	}

	@Test
	public void beforeInitTheCallsReportPluginNotLoaded() throws Exception {
		// Before init every call fails with 702.
		assertEquals("702 plugin not loaded", call(p -> WoaSdk.login(activity, "a", "b", p)).failure);
	}

	@Test
	public void checkAccountExist() throws Exception {
		init();
		ok(p -> WoaSdk.register(activity, "chk-eve", "pw", p));
		assertArrayEquals(new String[] { "true", "chk-eve" }, ok(p -> WoaSdk.checkAccountExist(activity, "chk-eve", p)));
		assertArrayEquals(new String[] { "false", "chk-fay" }, ok(p -> WoaSdk.checkAccountExist(activity, "chk-fay", p)));
	}

	@Test
	public void smsCaptchaRegistersAndBindsTheMobile() throws Exception {
		init();
		String phone = "13800000001";
		assertTrue(ok(p -> WoaSdk.getSmsCaptcha(activity, phone, p))[0].startsWith("A"));
		assertEquals("7 wrong sms code", call(p -> WoaSdk.registerBySmsCaptcha(activity, phone, "000", p)).failure);
		String code = WoaServer.smsCodes.get(phone);
		String token = ok(p -> WoaSdk.registerBySmsCaptcha(activity, phone, code, p))[0];
		// The kept token is Base64-encoded JSON that holds the SMS code.
		JSONObject kept = new JSONObject(new String(Base64.decode(WoaSdk.getTokenInfo().token, 0)));
		assertEquals(code, kept.getString("smsCode"));

		String sessionId = login("sms-gus", "pw")[0];
		// The token from SMS registration binds that phone to a different, already logged-in
		// account.
		ok(p -> WoaSdk.bindMobile(activity, sessionId, token, p));
		assertEquals(phone, WoaServer.accounts.get("sms-gus").mobile);
	}

	@Test
	public void changeAndResetPassword() throws Exception {
		init();
		// The account is named after the phone number, so the SMS code below is sent to it.
		String sessionId = login("13800000002", "old")[0];
		ok(p -> WoaSdk.changePassword(activity, sessionId, "changed", p));
		assertEquals("changed", WoaServer.accounts.get("13800000002").password);

		ok(p -> WoaSdk.getSmsCaptcha(activity, "13800000002", p));
		String code = WoaServer.smsCodes.get("13800000002");
		// ResetPasswordDialog's order: account, token, new password
		ok(p -> WoaSdk.resetPassword(activity, "13800000002", code, "reset", p));
		// A reset also updates the password kept in the history, so loginByHistory keeps working.
		assertEquals("reset", LoginHistory.load(activity).password);
		ok(p -> WoaSdk.loginByHistory(activity, p));
	}

	@Test
	public void setRealInfoSendsNameAndIdNumber() throws Exception {
		init();
		String sessionId = login("real-hal", "pw")[0];
		ok(p -> WoaSdk.setRealInfo(activity, sessionId, "张三", "110101199001011234", p));
		assertEquals("张三", WoaServer.accounts.get("real-hal").realName);
		assertEquals("110101199001011234", WoaServer.accounts.get("real-hal").idCard);
	}

	@Test
	public void aServerErrorReachesOnFailure() throws Exception {
		init();
		// Every request to woa.example gets a 503. finally puts the real handler back before the
		// next call.
		Servers.register("woa.example", exchange -> Servers.reply(exchange, 503, "text/plain", "down"));
		try {
			assertEquals("503 Service Unavailable", call(p -> WoaSdk.checkAccountExist(activity, "x", p)).failure);
		} finally {
			Servers.register("woa.example", new WoaServer());
		}
		// a request that cannot be built (a space in its URL) fails too
		assertTrue(call(p -> WoaSdk.checkAccountExist(activity, "chk ivy", p)).failure.startsWith("601 "));
	}
}
