package com.renvanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bf.host.PassportServer;
import com.bf.host.Servers;
import com.bf.host.WoaServer;
import com.renvanex.passport.OnBindListener;
import com.renvanex.base.util.ResourceUtils;
import com.renvanex.passport.Passport;
import com.renvanex.woa.OnLoginListener;
import com.renvanex.woa.OnRegisterListener;
import com.renvanex.woa.OnResetPasswordListener;
import com.renvanex.woa.WoaSdk;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkPagesTest {
    /**
     * Starts from a clock-based offset so that account names and phone numbers differ between
     * runs; every use increments it.
     */
    private static int phones = 1000 + (int) (System.nanoTime() % 8000);
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        // Zero lets the get-code button work at once, and clearing savedMobile stops a phone typed
        // in an earlier test from being prefilled.
        BindMobileDialog.countdownSeconds = 0;
        BindMobileDialog.savedMobile = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Passport.init(activity);
        // a fresh start of the app: WoaSdk initializes and fetches its config again
        for (String name : new String[] { "initialized", "plugin", "tokenInfo" }) {
            Field field = WoaSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            // initialized holds a Boolean, so it is reset to FALSE rather than null; the other two
            // fields become null.
            field.set(null, name.equals("initialized") ? Boolean.FALSE : null);
        }
        WoaSdk.init(activity);
        // Later calls need the server's public key, so setup waits until init has cached its
        // version.
        await(() -> WoaServer.PUB_KEY_VERSION.equals(ResourceUtils.getCachedString(activity, "pubKeyVersion")));
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s. The failure message carries the last toast,
     * which usually tells why a page did not move on.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Runs the callbacks posted to the paused main looper; without it no UI result would
            // ever arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("in time; last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    <T extends View> T view(int id) {
        // Searches the current activity, which bindPhone and the recovery tests replace, so
        // lookups always hit the page shown last.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    void click(int id) {
        // performClick returns false when no listener is set, so a button without a handler fails
        // here.
        assertTrue(view(id).performClick());
    }

    /** Asks for a code on the page shown and types what the SMS brought. */
    void typeCode(final String phone) throws InterruptedException {
        click(R.id.btnGetCaptcha);
        // Waits for both the server's code and the disabled button, so the countdown has started
        // before the code is typed.
        await(() -> PassportServer.codeSentTo(phone) != null && !view(R.id.btnGetCaptcha).isEnabled());
        type(R.id.etCaptcha, PassportServer.codeSentTo(phone));
    }

    /** Hears a WOA register, login or password reset. */
    static class Woa implements OnRegisterListener, OnLoginListener, OnResetPasswordListener {
        /**
         * Written by the SDK's callback thread and read by the polling test thread.
         */
        volatile String result;

        public void onSuccess(String a, String b, String c) { result = "ok " + a + " " + b; }
        public void onSuccess() { result = "ok"; }
        public void onFailure(int code, String msg) { result = "failed " + code + " " + msg; }

        String await() throws InterruptedException {
            SdkPagesTest.await(() -> result != null);
            return result;
        }
    }

    /** Registers a WOA account and logs in as a game does; returns its name. */
    String loggedIn() throws InterruptedException {
        String name = "page-" + (phones++);
        Woa register = new Woa();
        WoaSdk.register(activity, name, "secret", register);
        assertTrue(register.await(), register.result.startsWith("ok"));
        Woa login = new Woa();
        WoaSdk.login(activity, name, "secret", login);
        assertTrue(login.await(), login.result.startsWith("ok"));
        return name;
    }

    void logsIn(String name, String password) throws InterruptedException {
        Woa login = new Woa();
        WoaSdk.login(activity, name, password, login);
        String result = login.await();
        // A successful login reports "ok", then the session token, then the account's sndaId.
        assertEquals("ok " + WoaSdk.getTokenInfo().token + " " + WoaServer.accounts.get(name).sndaId, result);
    }

    /** Binds the phone (a new one if null) to the logged-in account on the bind page; returns the phone. */
    String bindPhone(String phone) throws Exception {
        BindMobileDialog.countdownSeconds = 0; // a minute after any earlier code
        // A fresh activity, so the isFinishing check below concerns only this bind page.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] heard = new boolean[1];
        BfSdk.setOnBindListener(new OnBindListener() {
            public void onSuccess() {
                heard[0] = true;
            }

            public void onFailure(int code, String msg) {
            }
        });
        activity.setContentView(new BindMobileDialog(activity));
        // For example, phones = 1234 gives "13800001234", an 11-digit mobile number.
        phone = phone == null ? "1380000" + (phones++) : phone;
        type(R.id.etMobile, phone);
        typeCode(phone);
        assertEquals(View.VISIBLE, view(R.id.tvNote).getVisibility());
        click(R.id.btnOk);
        await(() -> heard[0]);
        // A successful bind closes the page.
        assertTrue(activity.isFinishing());
        return phone;
    }

    @Test
    public void bindPhone() throws Exception {
        loggedIn();
        bindPhone(null);
    }

    /** On the reset page: sets the new password and waits for the page to close. */
    void resetPassword(String password) throws InterruptedException {
        await(() -> view(R.id.etPwd) != null);
        // Clears older toasts, so that any toast seen below comes from this submit.
        ShadowToast.reset();
        type(R.id.etPwd, password);
        click(R.id.btnOk);
        // The page either closes or shows a toast. Having no toast afterwards is what counts as
        // success.
        await(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverPasswordByPhone() throws Exception {
        String first = loggedIn();
        String phone = bindPhone(null);
        String account = loggedIn();
        // The same phone is now bound to two accounts, so recovery by phone has two accounts to
        // list.
        bindPhone(phone);
        // Allows another code for the same phone straight after the bind.
        BindMobileDialog.countdownSeconds = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new RetrieveSelectPage(activity));
        type(R.id.etMobile, phone);
        typeCode(phone);
        click(R.id.btnOk);
        await(() -> view(R.id.lvAccounts) != null);
        ListView list = view(R.id.lvAccounts);
        shadowOf(list).populateItems();
        // The accounts are listed in the order they were bound.
        assertEquals(first, list.getItemAtPosition(0));
        assertEquals(account, list.getItemAtPosition(1));
        // Picks the second account, so only that account's password changes.
        shadowOf(list).performItemClick(1);
        click(R.id.btnOk);
        resetPassword("newsecret");
        logsIn(account, "newsecret");
        // The account that was not picked keeps its old password.
        logsIn(first, "secret");
    }

    @Test
    public void recoverPasswordByAccount() throws Exception {
        String account = loggedIn();
        String phone = bindPhone(null);
        BindMobileDialog.countdownSeconds = 0;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new RetrieveSelectPage(activity));
        // Switches the page to recovery by account; after this, etMobile takes the account name
        // instead of a phone.
        click(R.id.tvCheckAccount);
        type(R.id.etMobile, account);
        // The code goes to the phone bound to the account, not to the name that was typed.
        typeCode(phone);
        click(R.id.btnOk);
        resetPassword("newsecret");
        logsIn(account, "newsecret");
    }

    @Test
    public void resetPageRefusesShortPassword() throws Exception {
        activity.setContentView(new ResetPasswordDialog(activity));
        // Five characters is too short: the note is shown and the page stays open.
        type(R.id.etPwd, "12345");
        click(R.id.btnOk);
        assertEquals(View.VISIBLE, view(R.id.tvNote).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bindPageRefusesBadPhoneAndEmptyCode() throws Exception {
        activity.setContentView(new BindMobileDialog(activity));
        // Not a valid mobile number, so a toast appears and no code is sent.
        type(R.id.etMobile, "10086");
        click(R.id.btnGetCaptcha);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(PassportServer.codeSentTo("10086"));
        type(R.id.etMobile, "13900000000");
        // Ok without a code is refused. The button stays enabled because no countdown started.
        click(R.id.btnOk);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        assertTrue(view(R.id.btnGetCaptcha).isEnabled());
    }
}
