// Stand-in for the game's Alipay order server (the URL that the script passes to ali_pay, here
// http://pay.example/...): takes the order that PaySdk posts (data = the order JSON, AES-encrypted with
// the placeholder key YOUR_PAY_ENCRYPT_KEY, or URL-encoded with ingor_encrypt=1), keeps it, and answers
// {code:0, alipaystr} with an Alipay order string built from it. Errors: 1 unreadable data, 2 a trade
// number it has already taken, 3 an amount that is not above 0. It never marks an order paid.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PayServer implements HttpHandler {
    /** Orders taken, by trade number. */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Servers.query(exchange);
        JSONObject reply = new JSONObject();
        try {
            JSONObject order;
            try {
                String data = q.get("data");
                order = new JSONObject("1".equals(q.get("ingor_encrypt")) ? data : decrypt(data));
            } catch (Exception e) {
                reply.put("code", 1).put("msg", "unreadable order data");
                Servers.reply(exchange, 200, "application/json", reply.toString());
                return;
            }
            String tradeNo = order.optString("tradeno");
            if (order.optDouble("amount", 0) <= 0) {
                reply.put("code", 3).put("msg", "invalid amount");
            } else if (orders.putIfAbsent(tradeNo, order) != null) {
                reply.put("code", 2).put("msg", "duplicate trade number " + tradeNo);
            } else {
                reply.put("code", 0).put("msg", "").put("alipaystr", "partner=\"stand-in\"&out_trade_no=\"" + tradeNo
                        + "\"&subject=\"" + order.optString("title") + "\"&body=\"" + order.optString("desc")
                        + "\"&total_fee=\"" + order.optString("amount") + "\"&buyer_id=\"" + order.optString("uid") + "\"");
            }
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        Servers.reply(exchange, 200, "application/json", reply.toString());
    }

    private static String decrypt(String hex) throws Exception {
        byte[] raw = MessageDigest.getInstance("MD5").digest("YOUR_PAY_ENCRYPT_KEY".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"));
        byte[] in = new byte[hex.length() / 2];
        for (int i = 0; i < in.length; i++) {
            in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
    }
}
