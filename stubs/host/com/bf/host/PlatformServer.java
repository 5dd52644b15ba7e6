// Stand-in for the game's platform server (sdk.ymn-platform.example, URLManager's default host): the
// /v1 actions of com.renvanex.platform (login, pay, order status, plugin status, identity) and the
// executor patch service under /hotfix. Bodies are URL-encoded JSON; replies are {code, msg, ext, data}
// with code 0 for success. It keeps the users whose channel sessions it verified (a session is valid
// when the channel SDK stand-in LocalSdk handed it out), the orders it made, the real-name records,
// the plugin classes it was told are open and the patches it offers.
package com.bf.host;

import cn.uc.gamesdk.loader.LocalSdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer implements HttpHandler {
    public static final String HOST = "sdk.ymn-platform.example";

    private static final Map<String, String> pidOfAccount = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> accountOfPid = new ConcurrentHashMap<String, String>();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    private static final Map<String, String> identities = new ConcurrentHashMap<String, String>();
    private static final Set<String> openPlugins = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> patchVersions = new ConcurrentHashMap<String, Long>();
    private static final Map<String, byte[]> patchFiles = new ConcurrentHashMap<String, byte[]>();
    /** The device and app fields ("base") of the last /v1 request. */
    public static volatile JSONObject lastBase;

    /** The server's plugin switch: the named plugin class is open from now on. */
    public static void openPlugin(String className) {
        openPlugins.add(className);
    }

    /** Offers an executor patch for the platform name, served as <name>_<version>.jar. */
    public static void offerPatch(String name, long version, byte[] jar) {
        patchFiles.put(name + "_" + version + ".jar", jar);
        patchVersions.put(name, version);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/hotfix/")) {
            hotFix(exchange, path.substring("/hotfix/".length()));
            return;
        }
        JSONObject request;
        try {
            request = new JSONObject(URLDecoder.decode(new String(Servers.bytes(exchange), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer(exchange, 400, "bad request body", null);
            return;
        }
        lastBase = request.optJSONObject("base");
        JSONObject data = request.optJSONObject("data");
        String pid = request.optString("pid");
        switch (path) {
        case "/v1/login":
            login(exchange, data);
            break;
        case "/v1/pay":
            pay(exchange, pid, data);
            break;
        case "/v1/pay/status":
            JSONObject order = orders.get(data.optString("trade_code"));
            if (order == null) {
                answer(exchange, 3, "no such order", null);
            } else {
                String paid = LocalSdk.paidAmount(order.getString("cpOrderId"));
                order.put("status", order.getString("amount").equals(paid) ? "1" : "0");
                answer(exchange, 0, "ok", order);
            }
            break;
        case "/v1/plugin/status":
            JSONArray cfgs = new JSONArray();
            JSONArray plgs = data.optJSONArray("plgs");
            for (int i = 0; plgs != null && i < plgs.length(); i++) {
                String name = plgs.getString(i);
                cfgs.put(new JSONObject().put("name", name).put("status", openPlugins.contains(name) ? 1 : 0)
                        .put("params", new JSONObject()));
            }
            answer(exchange, 0, "ok", new JSONObject().put("cfgs", cfgs));
            break;
        case "/v1/identity/status":
        case "/v1/identity/save":
            identity(exchange, path.endsWith("save"), pid, data);
            break;
        default:
            answer(exchange, 404, "no action " + path, null);
        }
    }

    private static void login(HttpExchange exchange, JSONObject data) throws IOException, JSONException {
        String account = LocalSdk.accountOf(data == null ? null : data.optString("session"));
        if (account == null) {
            answer(exchange, 1, "channel session not valid", null);
            return;
        }
        String pid = pidOfAccount.computeIfAbsent(account, a -> "P" + (100000 + pidOfAccount.size()));
        accountOfPid.put(pid, account);
        answer(exchange, 0, "ok", new JSONObject().put("platformUserId", account).put("pid", pid));
    }

    private static void pay(HttpExchange exchange, String pid, JSONObject data) throws IOException, JSONException {
        String account = accountOfPid.get(pid);
        if (account == null) {
            answer(exchange, 2, "not logged in", null);
            return;
        }
        String tradeCode = "T" + (1000000 + orders.size());
        String notifyUrl = "http://" + HOST + "/v1/notify/uc";
        double price = Double.parseDouble(data.optString("product_price", "0"));
        int count = Integer.parseInt(data.optString("product_count", "1"));
        JSONObject callback = new JSONObject()
                .put("callbackInfo", tradeCode)
                .put("serverId", data.optString("server_id"))
                .put("roleId", data.optString("role_id"))
                .put("roleName", data.optString("role_name"))
                .put("grade", data.optString("role_grade"))
                .put("notifyUrl", notifyUrl)
                .put("amount", String.format("%.2f", price * count))
                .put("cpOrderId", tradeCode)
                .put("accountId", account)
                .put("signType", "MD5");
        callback.put("sign", md5(callback.toString()));
        orders.put(tradeCode, new JSONObject(callback.toString()).put("trade_code", tradeCode).put("pid", pid)
                .put("order_id", data.optString("order_id")));
        answer(exchange, 0, "ok", new JSONObject().put("trade_code", tradeCode)
                .put("client_callback", callback.toString()).put("platform_callback", tradeCode)
                .put("platform_notify_url", notifyUrl));
    }

    private static void identity(HttpExchange exchange, boolean save, String pid, JSONObject data) throws IOException, JSONException {
        if (!accountOfPid.containsKey(pid)) {
            answer(exchange, 2, "not logged in", null);
        } else if (!save) {
            answer(exchange, 0, "ok", new JSONObject().put("status", identities.containsKey(pid) ? "1" : "0"));
        } else if (data == null || data.optString("name").isEmpty() || data.optString("id_card").isEmpty()) {
            answer(exchange, 4, "name and id card needed", null);
        } else {
            identities.put(pid, data.getString("name") + "|" + data.getString("id_card"));
            answer(exchange, 0, "ok", new JSONObject().put("status", "1"));
        }
    }

    private static void hotFix(HttpExchange exchange, String path) throws IOException, JSONException {
        if (path.equals("patch/update")) {
            Map<String, String> query = Servers.query(exchange);
            String name = query.get("sdkName");
            Long version = patchVersions.get(String.valueOf(name));
            if (version == null || version <= Long.parseLong(query.getOrDefault("patVer", "-1"))) {
                answer(exchange, 5, "no newer patch", null);
            } else {
                answer(exchange, 0, "ok", new JSONObject().put("patVer", version)
                        .put("patUrl", "http://" + HOST + "/hotfix/patch/" + name + "_" + version + ".jar"));
            }
            return;
        }
        byte[] jar = path.startsWith("patch/") ? patchFiles.get(path.substring("patch/".length())) : null;
        if (jar == null) {
            Servers.reply(exchange, 404, "text/plain", "no patch " + path);
        } else {
            Servers.reply(exchange, 200, "application/java-archive", jar);
        }
    }

    private static void answer(HttpExchange exchange, int code, String msg, JSONObject data) throws IOException, JSONException {
        JSONObject reply = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) {
            reply.put("data", data);
        }
        Servers.reply(exchange, 200, "application/json; charset=utf-8", reply.toString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
