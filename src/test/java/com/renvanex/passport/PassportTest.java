package com.renvanex.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.bf.host.PassportServer;
import com.bf.host.Servers;
import com.renvanex.passport.config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassportTest {
    /**
     * The starting point changes from run to run, so generated numbers are unlikely to repeat ones
     * registered earlier.
     */
    private static int phones = (int) (System.nanoTime() % 10000);
    private Activity activity;

    /** Every listener at once: keeps what the first callback brought. */
    static class Result implements OnBindListener, OnChangePasswordListener, OnValidateSmsCaptchListener,
            OnCheckAccountExistListener, OnGetImageCaptchaListener, OnGetSmsCaptchaListener, OnQueryAccountListener,
            OnQueryBindedListener, OnQueryStatusListener, OnRegisterListener {
        final CountDownLatch done = new CountDownLatch(1);
        Integer code;
        String message;
        Object[] values;

        public void onFailure(int code, String msg) {
            this.code = code;
            this.message = msg;
            done.countDown();
        }

        private void got(Object... values) {
            this.values = values;
            done.countDown();
        }

        public void onSuccess() { got(); }
        public void onSuccess(String s) { got(s); }
        public void onSuccess(boolean existing, String names) { got(existing, names); }
        public void onSuccess(String id, boolean need, String data) { got(id, need, data); }
        public void onSuccess(List<String> accounts) { got(accounts); }
        public void onSuccess(SecurityInfo info) { got(info); }
        public void onSuccess(String sndaId, String account, String password) { got(sndaId, account, password); }

        /** Idles the main looper (where an Activity's callbacks arrive) until a callback came. */
        Result await() throws InterruptedException {
            // Up to 400 waits of 50 ms (about 20 s), idling the main looper between them.
            for (int i = 0; i < 400 && !done.await(50, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("a callback", 0, done.getCount());
            return this;
        }

        Object[] ok() {
            // A null code means onFailure was never called; any failure message is shown.
            assertNull(message, code);
            return values;
        }

        void failed(int expected) {
            assertEquals(Integer.valueOf(expected), code);
        }
    }

    @Before
    public void setUp() throws Exception {
        Servers.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Passport.init(activity);
    }

    private static String phone() {
        // Eleven digits: "1380000" plus four zero-padded digits, e.g. 42 gives "13800000042"; the
        // counter wraps from 9999 to 0000.
        return "1380000" + String.format("%04d", ++phones % 10000);
    }

    private String sendCode(String phone) throws Exception {
        Result r = new Result();
        Passport.getSmsCaptcha(activity, r, phone, true);
        r.await().ok();
        // The code is read back from the test server rather than from a message.
        return PassportServer.codeSentTo(phone);
    }

    private String[] quickRegister() throws Exception {
        Result r = new Result();
        Passport.register(activity, r);
        Object[] v = r.await().ok();
        // Holds the id, account name and password, in the order onSuccess passes them.
        return new String[] {(String) v[0], (String) v[1], (String) v[2]};
    }

    @Test
    public void initReadsTheManifest() {
        assertEquals("sample-app", AppConfig.getAppId());
        assertEquals("1", AppConfig.getAreaId());
    }

    @Test
    public void smsCodeIsSentAndChecked() throws Exception {
        String phone = phone();
        Result sent = new Result();
        Passport.getSmsCaptcha(activity, sent, phone);
        assertTrue(((String) sent.await().ok()[0]).length() > 0);
        String code = PassportServer.codeSentTo(phone);

        Result wrong = new Result();
        // Picks a code that is sure to differ from the one that was sent.
        Passport.validateSmsCaptch(activity, wrong, phone, code.equals("000000") ? "111111" : "000000");
        wrong.await().failed(PassportServer.WRONG_CODE);

        Result right = new Result();
        Passport.validateSmsCaptch(activity, right, phone, code);
        right.await().ok();
    }

    @Test
    public void bindsAMobileAndQueriesIt() throws Exception {
        String[] account = quickRegister();
        String phone = phone();
        String code = sendCode(phone);
        Result bind = new Result();
        Passport.bindMobile(activity, bind, account[0], phone, code);
        bind.await().ok();

        Result query = new Result();
        Passport.queryBindedMobile(activity, query, account[0]);
        SecurityInfo info = (SecurityInfo) query.await().ok()[0];
        assertEquals(account[0], info.getSndaId());
        assertEquals(phone, info.getBindedElement().getTarget());

        // the phone logs in: a query session, then a fresh SMS code, checked
        Result status = new Result();
        new Passport().queryMobileToLogin(activity, status, phone, account[0]);
        // The session key from this query is needed, together with the SMS session key, to set the
        // phone for login.
        String querySessionKey = (String) status.await().ok()[0];
        Result checked = new Result();
        // The SMS session key is read only after the fresh code has been validated.
        Passport.validateSmsCaptch(activity, checked, phone, sendCode(phone));
        checked.await().ok();
        String smsSessionKey = com.renvanex.passport.action.SendSmsCodeAction.getSmsSessionKey(phone);
        Result set = new Result();
        new Passport().setMobileToLogin(activity, set, phone, account[0], querySessionKey, smsSessionKey);
        set.await().ok();
    }

    @Test
    public void bindsAMobileThroughTheInstance() throws Exception {
        String[] account = quickRegister();
        String phone = phone();
        Result bind = new Result();
        new PassportInstance(Passport.class).bindMobile(activity, bind, account[0], phone, account[2], sendCode(phone));
        bind.await().ok();
        Result query = new Result();
        Passport.queryBindedMobile(activity, query, account[0]);
        assertEquals(phone, ((SecurityInfo) query.await().ok()[0]).getBindedElement().getTarget());
    }

    @Test
    public void bindsAnEmailThroughTheInstance() throws Exception {
        String[] account = quickRegister();
        String mail = "p" + account[0] + "@mail.example";
        PassportInstance passport = new PassportInstance(Passport.class);

        Result none = new Result();
        passport.queryBindedEmail(activity, none, account[0]);
        // A new account has no bound e-mail yet.
        assertNull(((SecurityInfo) none.await().ok()[0]).getBindedElement());

        Result bind = new Result();
        passport.bindEmail(activity, bind, mail, account[0], null);
        bind.await().ok();
        Result query = new Result();
        Passport.queryBindedEmail(activity, query, account[0]);
        assertEquals(mail, ((SecurityInfo) query.await().ok()[0]).getBindedElement().getTarget());
        Result exists = new Result();
        Passport.checkAccountExist(activity, exists, mail);
        assertEquals("found by the e-mail check", true, exists.await().ok()[0]);

        Result status = new Result();
        passport.queryEmailToLogin(activity, status, mail, account[0]);
        String querySessionKey = (String) status.await().ok()[0];
        Result set = new Result();
        passport.setEmailToLogin(activity, set, mail, account[0], querySessionKey, "empty");
        set.await().ok();
    }

    @Test
    public void registersWithImageCaptchaAndChecksNames() throws Exception {
        Result captcha = new Result();
        Passport.getImageCaptcha(activity, captcha);
        // The second value is the need flag of the image captcha.
        assertEquals(false, captcha.await().ok()[1]);

        String mail = "u" + phone() + "@mail.example";
        Result reg = new Result();
        Passport.register(activity, reg, mail, "secret1");
        Object[] v = reg.await().ok();
        // Values 1 and 2 are the account name and password.
        assertEquals(Arrays.asList(mail, "secret1"), Arrays.asList(v[1], v[2]));

        Result again = new Result();
        Passport.register(activity, again, mail, "secret2");
        again.await().failed(PassportServer.NAME_TAKEN);

        String[] quick = quickRegister();
        Result name = new Result();
        Passport.checkAccountExist(activity, name, quick[1]);
        Object[] found = name.await().ok();
        assertEquals(true, found[0]);
        // The returned names start with the name that was checked.
        assertTrue(((String) found[1]).startsWith(quick[1]));
        Result free = new Result();
        // Appending "x" gives a name that has not been taken.
        Passport.checkAccountExist(activity, free, quick[1] + "x");
        assertEquals(false, free.await().ok()[0]);
    }

    @Test
    public void registersWithAPhoneThenFindsItsAccounts() throws Exception {
        String phone = phone();
        String name = "m" + phone;
        Result reg = new Result();
        Passport.register(activity, reg, name, phone, "pw12345", sendCode(phone));
        assertEquals(name, reg.await().ok()[1]);
        Result exists = new Result();
        Passport.checkAccountExist(activity, exists, phone);
        assertEquals("found by the mobile check", true, exists.await().ok()[0]);

        Result query = new Result();
        Passport.queryAccountsByMobile(activity, query, phone, sendCode(phone));
        assertEquals(Arrays.asList(name), query.await().ok()[0]);
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOne() throws Exception {
        String[] account = quickRegister();
        Result change = new Result();
        Passport.changePassword(activity, change, account[1], account[2], "newpw1");
        change.await().ok();
        Result stale = new Result();
        // The old password is no longer current after the first change, so the second change must
        // fail.
        Passport.changePassword(activity, stale, account[1], account[2], "newpw2");
        stale.await().failed(PassportServer.WRONG_PASSWORD);
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        Result unknown = new Result();
        Passport.queryBindedMobile(activity, unknown, "1");
        unknown.await().failed(PassportServer.NO_ACCOUNT);

        // a request that cannot be built (a space in its URL) fails too
        Result unbuilt = new Result();
        Passport.changePassword(activity, unbuilt, "nobody", "old pw", "new pw");
        unbuilt.await().failed(601);

        // A different secret makes the server reject the signature; finally restores it so later
        // tests are unaffected.
        PassportServer.secret = "another secret";
        try {
            Result signed = new Result();
            Passport.getSmsCaptcha(activity, signed, phone());
            signed.await().failed(PassportServer.BAD_SIGNATURE);
        } finally {
            PassportServer.secret = "YOUR_SIGN_SECRET";
        }

        // Every request to this host now gets 503, and that status must reach onFailure; finally
        // puts the normal handler back.
        Servers.register("hps.gameportal.example", exchange -> Servers.reply(exchange, 503, "text/plain", "down"));
        try {
            Result down = new Result();
            Passport.getSmsCaptcha(activity, down, phone());
            down.await().failed(503);
        } finally {
            Servers.register("hps.gameportal.example", new PassportServer());
        }
    }
}
