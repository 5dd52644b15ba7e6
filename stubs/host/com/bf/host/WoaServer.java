// Stand-in for the WOA account server that com.renvanex.woa.action.Endpoints calls (http://woa.example/).
// It hands out guids with their keys and its own RSA public key through /config, decrypts what the
// client sends with the matching keys, and keeps accounts, passwords, sessions, the SMS codes it "sent"
// and real-name info in memory. Replies are {resultCode, resultMsg, ...}; login replies carry
// NAME=value fields joined by ^$^ in resultMsg.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class WoaServer implements HttpHandler {
    public static final String PUB_KEY_VERSION = "2.0.0";

    /** How long a config guid stays valid (ms); sent to the client as timeoutGuid. */
    public static long guidTimeout = 25200000L;

    /** Accounts by name; the codes last sent by SMS, by phone. */
    public static final Map<String, Account> accounts = new HashMap<String, Account>();
    public static final Map<String, String> smsCodes = new HashMap<String, String>();

    public static class Account {
        public final String name;
        public final String sndaId;
        public String password;
        public String mobile;
        public String realName;
        public String idCard;

        Account(String name, String sndaId, String password) {
            this.name = name;
            this.sndaId = sndaId;
            this.password = password;
        }
    }

    private static class Guid {
        final String key;
        final String appId;
        final long time;

        Guid(String key, String appId, long time) {
            this.key = key;
            this.appId = appId;
            this.time = time;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final KeyPair keys;
    private final Map<String, Guid> guids = new HashMap<String, Guid>();
    private final Set<String> loginGuids = new HashSet<String>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private int nextId = 100000001;

    public WoaServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A new key pair is made for each instance, so a public key the client kept from an
            // earlier run no longer decrypts, though pubKeyVersion stays the same.
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Servers.query(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            synchronized (this) {
                reply = answer(path, q);
            }
        } catch (IllegalArgumentException e) {
            reply = new JSONObject(Map.of("resultCode", 1, "resultMsg", "bad request: " + e.getMessage()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (reply == null) {
            Servers.reply(exchange, 404, "text/plain", "no such path " + path);
        } else {
            Servers.reply(exchange, 200, "application/json; charset=utf-8", reply.toString());
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        switch (path) {
        case "/config":
            return config(q);
        case "/account/check":
            return result(0, "ok").put("existing", accounts.containsKey(q.get("username")) ? 1 : 0);
        case "/register":
            return register(q);
        case "/login":
            return login(q);
        case "/sms/captcha":
            return smsCaptcha(q);
        case "/sms/login":
            return smsLogin(q);
        case "/session/token":
            return sessionToken(q);
        case "/password/change":
            return changePassword(q);
        case "/password/reset":
            return resetPassword(q);
        case "/realinfo":
            return realInfo(q);
        default:
            return null;
        }
    }

    private JSONObject config(Map<String, String> q) throws JSONException {
        String guid = randomString(32);
        String key = randomString(16);
        long now = System.currentTimeMillis();
        guids.put(guid, new Guid(key, q.get("appid"), now));
        return result(0, "ok").put("guid", guid).put("guidtime", now).put("key", key).put("country", "CN")
                .put("timeoutGuid", guidTimeout).put("configVersion", "1").put("pubKeyVersion", PUB_KEY_VERSION)
                .put("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        Guid guid = takeGuid(q.get("guid"));
        if (guid == null) {
            return result(2, "guid invalid, used or expired");
        }
        String name = decrypt(q.get("username"), guid.key + guid.appId);
        String password = decrypt(q.get("password"), guid.key + guid.appId);
        if (accounts.containsKey(name)) {
            return result(3, "account exists");
        }
        return result(0, "ok").put("sndaId", create(name, password).sndaId);
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        if ("204".equals(q.get("RequestCode"))) {
            String guid = randomString(32);
            loginGuids.add(guid);
            return result(0, "GUID=" + guid);
        }
        if (!PUB_KEY_VERSION.equals(q.get("pubKeyVersion"))) {
            return loginResult(8, "public key outdated");
        }
        String signature = rsaDecrypt(q.get("signature"));
        // The decrypted signature is an 8-character nonce followed by a guid from a RequestCode
        // 204 call; the nonce is the secret for Account and Pwd.
        String nonce = signature.substring(0, 8);
        if (!loginGuids.remove(signature.substring(8))) {
            return loginResult(2, "guid invalid or used");
        }
        Account account = accounts.get(decrypt(q.get("Account"), nonce));
        if (account == null) {
            return loginResult(4, "account not found");
        }
        if (account.password == null || !account.password.equals(decrypt(q.get("Pwd"), nonce))) {
            return loginResult(5, "wrong password");
        }
        return result(0, "SessionID=" + newSession(account) + "^$^SndaID=" + account.sndaId + "^$^SESSIONKEY="
                + randomString(24) + "^$^AuthenState=" + (account.realName == null ? 0 : 1)
                + "^$^IsNeedFullInfo=0^$^RetValue=0^$^DescMsg=ok");
    }

    private JSONObject smsCaptcha(Map<String, String> q) throws JSONException {
        String phone = decrypt(q.get("phone"), q.get("appid"));
        String msg = q.get("msg");
        if (msg == null || !msg.startsWith("FO")) {
            return result(1, "bad message");
        }
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return result(0, "ok");
    }

    private JSONObject smsLogin(Map<String, String> q) throws JSONException {
        Guid guid = takeGuid(q.get("guid"));
        if (guid == null) {
            return result(2, "guid invalid, used or expired");
        }
        String phone = q.get("uuid");
        String code = decrypt(q.get("smsCode"), guid.key + guid.appId);
        if (!code.equals(smsCodes.get(phone))) {
            return result(7, "wrong sms code");
        }
        smsCodes.remove(phone);
        Account account = accounts.get(phone);
        if (account == null) {
            account = create(phone, null);
        }
        account.mobile = phone;
        return result(0, "ok").put("token", newSession(account));
    }

    private JSONObject sessionToken(Map<String, String> q) throws JSONException {
        Account account = sessions.get(q.get("pwdSessionId"));
        Account mobile = sessions.get(q.get("mobileSessionId"));
        if (account == null || mobile == null || mobile.mobile == null) {
            return result(6, "session invalid");
        }
        account.mobile = mobile.mobile;
        return result(0, "ok").put("token", newSession(account));
    }

    private JSONObject changePassword(Map<String, String> q) throws JSONException {
        Account account = sessions.get(q.get("sessionId"));
        if (account == null) {
            return result(6, "session invalid");
        }
        if (!PUB_KEY_VERSION.equals(q.get("pubKeyVersion"))) {
            return result(8, "public key outdated");
        }
        account.password = rsaDecrypt(q.get("password"));
        return result(0, "ok");
    }

    /** sessionKey is the code last sent by SMS to the account's phone (its name or its bound mobile), or a passport SMS session checked for it. */
    private JSONObject resetPassword(Map<String, String> q) throws JSONException {
        Account account = accounts.get(q.get("loginAccount"));
        if (account == null) {
            return result(4, "account not found");
        }
        String phone = account.mobile != null ? account.mobile : account.name;
        String code = smsCodes.get(phone);
        // or a passport SMS session whose code was checked for that phone
        if ((code == null || !code.equals(q.get("sessionKey"))) && !PassportServer.checked(q.get("sessionKey"), phone)) {
            return result(7, "wrong sms code");
        }
        if (!PUB_KEY_VERSION.equals(q.get("pubKeyVersion"))) {
            return result(8, "public key outdated");
        }
        smsCodes.remove(phone);
        account.password = rsaDecrypt(q.get("password"));
        return result(0, "ok");
    }

    private JSONObject realInfo(Map<String, String> q) throws JSONException {
        Account account = sessions.get(q.get("sessionId"));
        if (account == null) {
            return result(6, "session invalid");
        }
        if (!PUB_KEY_VERSION.equals(q.get("pubKeyVersion"))) {
            return result(8, "public key outdated");
        }
        String secret = rsaDecrypt(q.get("signature"));
        account.realName = decrypt(q.get("realName"), secret);
        account.idCard = decrypt(q.get("idCard"), secret);
        return result(0, "ok");
    }

    private Guid takeGuid(String id) {
        Guid guid = id == null ? null : guids.remove(id);
        // The guid is removed before the age check, so each guid works once, even when it was
        // expired or the request later fails.
        return guid == null || System.currentTimeMillis() - guid.time > guidTimeout ? null : guid;
    }

    private Account create(String name, String password) {
        Account account = new Account(name, String.valueOf(nextId++), password);
        accounts.put(name, account);
        return account;
    }

    private String newSession(Account account) {
        String session = randomString(32);
        sessions.put(session, account);
        return session;
    }

    private static JSONObject result(int code, String msg) throws JSONException {
        return new JSONObject().put("resultCode", code).put("resultMsg", msg);
    }

    private static JSONObject loginResult(int code, String msg) throws JSONException {
        // Login failures still carry resultCode 0; the failure code is RetValue inside resultMsg.
        return result(0, "RetValue=" + code + "^$^DescMsg=" + msg);
    }

    private String randomString(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    private String rsaDecrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt", e);
        }
    }

    /** AES/ECB/PKCS5Padding keyed by the MD5 of the secret, as the client's Crypto.symmetricEncrypt. */
    private static String decrypt(String text, String secret) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot decrypt", e);
        }
    }
}
