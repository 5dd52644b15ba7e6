// Stand-in for the passport servers hps.gameportal.example (replies {return_code, return_message,
// data}) and reguser.gameportal.example (replies {status, message, ...}): a plain sign-in service
// with real state. It sends SMS codes (printed; codeSentTo(phone) reads the last one), checks them,
// keeps registered accounts with their passwords and bindings, and answers queries from them. WOA's
// accounts (WoaServer) are the same accounts: they are found here by sndaId and name, a phone bound here is
// theirs too, and WoaServer takes a session whose code was checked here as proof for a password reset.
// Signed requests are checked the way the client signs them: MD5 of the sorted raw k=v pairs joined
// without separator, followed by the secret. Replies are URL-encoded, as the client decodes them.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassportServer implements HttpHandler {
    public static final int BAD_SIGNATURE = 1001, NO_ACCOUNT = 1002, WRONG_CODE = 1003, BAD_SESSION = 1004,
            WRONG_PASSWORD = 1005, NAME_TAKEN = 1006, NOT_BOUND = 1007;

    /** The shared signing secret; the client's is YOUR_SIGN_SECRET. */
    public static String secret = "YOUR_SIGN_SECRET";

    static class Account {
        String sndaId, username, password, mobile, email, mobileTime, emailTime, mobileIp, emailIp;
        boolean mobileLogin, emailLogin;
    }

    static class Sms {
        String phone, code;
        boolean validated;
    }

    private static final List<Account> accounts = new ArrayList<Account>();
    private static final Map<String, Sms> smsSessions = new HashMap<String, Sms>();
    private static final Map<String, String> sent = new HashMap<String, String>();
    private static final Map<String, String> captchaSessions = new HashMap<String, String>();
    private static final Map<String, String> querySessions = new HashMap<String, String>();
    private static final Random random = new SecureRandom();
    private static int nextId = 100001;

    /** The last SMS code sent to a phone, or null. */
    public static synchronized String codeSentTo(String phone) {
        return sent.get(phone);
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = exchange.getRequestURI().getRawQuery();
        boolean hps = exchange.getRequestHeaders().getFirst("Host").startsWith("hps.");
        JSONObject reply;
        int code = 0;
        String message = "ok";
        try {
            if (!path.startsWith("/user/validate-code") && !path.startsWith("/user/existence/")) {
                checkSignature(raw);
            }
            synchronized (PassportServer.class) {
                reply = answer(path, Servers.form(raw));
            }
            if (reply == null) {
                Servers.reply(exchange, 404, "text/plain", "no such path " + path);
                return;
            }
        } catch (Failure f) {
            reply = new JSONObject();
            code = f.code;
            message = f.getMessage();
        }
        try {
            reply.put(hps ? "return_code" : "status", code).put(hps ? "return_message" : "message", message);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Servers.reply(exchange, 200, "text/plain; charset=utf-8",
                URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8));
    }

    private static void checkSignature(String raw) throws Failure {
        TreeMap<String, String> pairs = new TreeMap<String, String>();
        String signature = null;
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            if (key.equals("signature")) {
                signature = value;
            } else {
                pairs.put(key, value);
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            text.append(pair.getKey()).append('=').append(pair.getValue());
        }
        text.append(secret);
        if (signature == null || !signature.equals(md5(text.toString()))) {
            throw new Failure(BAD_SIGNATURE, "签名错误");
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String token() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static Account find(String field, String value) {
        for (Account a : accounts) {
            String v = field.equals("sndaId") ? a.sndaId : field.equals("username") ? a.username
                    : field.equals("mobile") ? a.mobile : a.email;
            if (v != null && v.equals(value)) {
                return a;
            }
        }
        // Passport and WOA are one account system: a WOA account is known here by its sndaId and name.
        for (WoaServer.Account w : WoaServer.accounts.values()) {
            if (value != null && value.equals(field.equals("sndaId") ? w.sndaId : field.equals("username") ? w.name : null)) {
                Account a = new Account();
                a.sndaId = w.sndaId;
                a.username = w.name;
                a.password = w.password;
                accounts.add(a);
                return a;
            }
        }
        return null;
    }

    /** True if the SMS code of this session was checked for this phone (the WOA server asks). */
    public static synchronized boolean checked(String smsSessionKey, String phone) {
        Sms sms = smsSessions.get(smsSessionKey);
        return sms != null && sms.validated && sms.phone.equals(phone);
    }

    private static Account account(String field, String value) throws Failure {
        Account a = find(field, value);
        if (a == null) {
            throw new Failure(NO_ACCOUNT, "账号不存在");
        }
        return a;
    }

    /** A session whose code was checked, for the given phone. */
    private static Sms validated(String key, String phone) throws Failure {
        Sms sms = smsSessions.get(key);
        if (sms == null || !sms.validated || !sms.phone.equals(phone)) {
            throw new Failure(BAD_SESSION, "短信验证未通过");
        }
        return sms;
    }

    private static Account create(String username, String password) {
        Account a = new Account();
        a.sndaId = String.valueOf(nextId++);
        a.username = username == null ? "bf" + a.sndaId : username;
        a.password = password;
        accounts.add(a);
        return a;
    }

    private static JSONObject element(String kind, String target, String time, String ip) throws Exception {
        JSONObject data = new JSONObject();
        for (String p : new String[] {"p", "v"}) {
            data.put(p + kind, target).put(p + "fromId", "0").put(p + "verifyType", "phone".equals(kind) ? "1" : "2")
                    .put(p + "effectTime", time).put(p + "lastUpdateIp", ip);
        }
        return data.put("pvaliDateTime", time).put("vvalidateTime", time);
    }

    private static JSONObject answer(String path, Map<String, String> q) throws Failure {
        try {
            JSONObject reply = new JSONObject();
            JSONObject data = new JSONObject();
            String now = String.valueOf(System.currentTimeMillis());
            switch (path) {
            case "/msc/info/sendCode": {
                String phone = q.get("mobile");
                if (phone == null) {
                    phone = account("username", q.get("loginAccount")).mobile;
                    if (phone == null) {
                        throw new Failure(NOT_BOUND, "账号未绑定手机");
                    }
                }
                Sms sms = new Sms();
                sms.phone = phone;
                sms.code = String.format("%06d", random.nextInt(1000000));
                String key = token();
                smsSessions.put(key, sms);
                sent.put(phone, sms.code);
                System.out.println("passport: SMS code " + sms.code + " sent to " + phone);
                data.put("smsSessionKey", key);
                break;
            }
            case "/msc/info/validCode": {
                Sms sms = smsSessions.get(q.get("smsSessionKey"));
                if (sms == null) {
                    throw new Failure(BAD_SESSION, "验证码已失效");
                }
                if (!sms.code.equals(q.get("vcode"))) {
                    throw new Failure(WRONG_CODE, "验证码错误");
                }
                sms.validated = true;
                break;
            }
            case "/msc/info/bindPhoneNew": {
                Account a = account("sndaId", q.get("sndaId"));
                validated(q.get("smsSessionKey"), q.get("mobile"));
                smsSessions.remove(q.get("smsSessionKey"));
                a.mobile = q.get("mobile");
                if (WoaServer.accounts.containsKey(a.username)) {
                    WoaServer.accounts.get(a.username).mobile = a.mobile;
                }
                a.mobileTime = now;
                a.mobileIp = q.get("clientIp");
                break;
            }
            case "/msc/info/bindEmailNew": {
                Account a = account("sndaId", q.get("sndaId"));
                a.email = q.get("email");
                a.emailTime = now;
                a.emailIp = q.get("clientIp");
                break;
            }
            case "/authen/realInfoPhone/query": {
                Account a = account("sndaId", q.get("sndaId"));
                if (a.mobile != null) {
                    data = element("phone", a.mobile, a.mobileTime, a.mobileIp);
                }
                break;
            }
            case "/authen/realInfoEmail/query": {
                Account a = account("sndaId", q.get("sndaId"));
                if (a.email != null) {
                    data = element("email", a.email, a.emailTime, a.emailIp);
                }
                break;
            }
            case "/msc/info/querySndaIdByPhone": {
                validated(q.get("smsSessionKey"), q.get("mobile"));
                JSONArray names = new JSONArray();
                for (Account a : accounts) {
                    if (q.get("mobile").equals(a.mobile)) {
                        names.put(a.username);
                    }
                }
                data.put("bfAccount", names);
                break;
            }
            case "/msc/user/newModifyPwd": {
                Account a = account("username", q.get("username"));
                if (!a.password.equals(q.get("oldPwd"))) {
                    throw new Failure(WRONG_PASSWORD, "原密码错误");
                }
                a.password = q.get("newPwd");
                break;
            }
            case "/msc/user/querybindLoginPhoneStatus":
            case "/msc/user/querybindLoginEmailStatus": {
                boolean phone = path.contains("Phone");
                String target = q.get(phone ? "mobile" : "email");
                Account a = account("sndaId", q.get("sndaId"));
                if (target == null || !target.equals(phone ? a.mobile : a.email)) {
                    throw new Failure(NOT_BOUND, phone ? "手机未绑定该账号" : "邮箱未绑定该账号");
                }
                String key = token();
                querySessions.put(key, a.sndaId + "|" + target);
                reply.put("querySessionKey", key);
                break;
            }
            case "/msc/user/bindLoginPhone":
            case "/msc/user/bindLoginEmail": {
                boolean phone = path.contains("Phone");
                String target = q.get(phone ? "mobile" : "email");
                Account a = account("sndaId", q.get("sndaId"));
                if (!(a.sndaId + "|" + target).equals(querySessions.remove(q.get("querySessionKey")))) {
                    throw new Failure(BAD_SESSION, "查询会话无效");
                }
                if (phone) {
                    validated(q.get("smsSessionKey"), target);
                    a.mobileLogin = true;
                } else {
                    a.emailLogin = true;
                }
                break;
            }
            case "/user/validate-code.json": {
                String key = token();
                captchaSessions.put(key, q.get("userIp"));
                reply.put("sessionKey", key).put("isNeedValidateCode", false);
                return reply;
            }
            case "/user/register/quick.json": {
                StringBuilder password = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
                }
                Account a = create(null, password.toString());
                return reply.put("bfAccount", a.username).put("password", a.password).put("sndaId", a.sndaId)
                        .put("ptId", a.username);
            }
            case "/user/register/username.json": {
                if (!captchaSessions.containsKey(q.get("sessionKey"))) {
                    throw new Failure(BAD_SESSION, "验证码会话无效");
                }
                if (find("username", q.get("userName")) != null) {
                    throw new Failure(NAME_TAKEN, "用户名已存在");
                }
                captchaSessions.remove(q.get("sessionKey"));
                Account a = create(q.get("userName"), q.get("password"));
                return reply.put("sndaId", a.sndaId).put("username", a.username);
            }
            case "/user/existence/username":
            case "/user/existence/mobile":
            case "/user/existence/email": {
                String name = q.get("username");
                boolean existing = find(path.substring(path.lastIndexOf('/') + 1), name) != null;
                reply.put("existing", existing);
                if (existing) {
                    List<String> free = new ArrayList<String>();
                    for (int i = 1; free.size() < 2; i++) {
                        if (find("username", name + i) == null) {
                            free.add(name + i);
                        }
                    }
                    reply.put("recommendNames", free.get(0) + "," + free.get(1));
                }
                return reply;
            }
            default:
                return null;
            }
            return reply.put("data", data);
        } catch (Failure f) {
            throw f;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
