// Stand-in for the base analytics server (cn.bfdata.example, intl.bfdata.example) that
// com.renvanex.base.action.HttpHelper calls: it answers the server-address, blacklist and device
// activation requests from its own state, and decodes each uploaded packet (the PacketWriter layout)
// and keeps it, so tests can read back the sessions, events and exceptions it received.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsServer implements HttpHandler {
    private static final Set<String> overseasApps = new HashSet<String>();
    private static final Map<String, List<String>> blockedEvents = new HashMap<String, List<String>>();
    private static final Map<String, JSONArray> blockedMaps = new HashMap<String, JSONArray>();
    private static final Map<String, Map<String, String>> activations = new LinkedHashMap<String, Map<String, String>>();
    private static final List<List<Object>> packets = new ArrayList<List<Object>>();
    private static final List<String> requests = new ArrayList<String>();
    private static boolean rejectUploads;

    public static synchronized void reset() {
        overseasApps.clear();
        blockedEvents.clear();
        blockedMaps.clear();
        activations.clear();
        packets.clear();
        requests.clear();
        rejectUploads = false;
    }

    /** The app is served from the overseas host from the next address request on. */
    public static synchronized void serveOverseas(String appId) {
        overseasApps.add(appId);
    }

    public static synchronized void blockEvent(String appId, String eventId) {
        blockedEvents.computeIfAbsent(appId, k -> new ArrayList<String>()).add(eventId);
    }

    /** Blocks eventId when its parameter key has one of the values. */
    public static synchronized void blockEventValues(String appId, String eventId, String key, String... values) {
        JSONObject item = new JSONObject();
        try {
            item.put("name", eventId).put("blocked", true).put("groups", new JSONObject().put(key, new JSONArray(List.of(values))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        blockedMaps.computeIfAbsent(appId, k -> new JSONArray()).put(item);
    }

    /** Uploads answer 503 (and are not kept) while set. */
    public static synchronized void rejectUploads(boolean reject) {
        rejectUploads = reject;
    }

    /** Paths of the requests received, in order (e.g. "/address"). */
    public static synchronized List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public static synchronized Map<String, Map<String, String>> activations() {
        return new LinkedHashMap<String, Map<String, String>>(activations);
    }

    /** Every packet received: [appId, deviceId, app, device, newDay, [[type, item]...]]. */
    public static synchronized List<List<Object>> packets() {
        return new ArrayList<List<Object>>(packets);
    }

    /** Items of one type from every packet: 1 device detail, 2 session, 3 exception. */
    @SuppressWarnings("unchecked")
    public static synchronized List<List<Object>> items(int type) {
        List<List<Object>> result = new ArrayList<List<Object>>();
        for (List<Object> packet : packets) {
            for (Object item : (List<Object>) packet.get(5)) {
                List<Object> pair = (List<Object>) item;
                if (((Long) pair.get(0)) == type) {
                    result.add((List<Object>) pair.get(1));
                }
            }
        }
        return result;
    }

    /** Events of every session received: [eventId, label, time, params]. */
    @SuppressWarnings("unchecked")
    public static synchronized List<List<Object>> events() {
        List<List<Object>> result = new ArrayList<List<Object>>();
        for (List<Object> session : items(2)) {
            for (Object event : (List<Object>) session.get(7)) {
                result.add((List<Object>) event);
            }
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = Servers.bytes(exchange);
        JSONObject reply = new JSONObject();
        try {
            synchronized (AnalyticsServer.class) {
                requests.add(path);
                if (path.equals("/collect")) {
                    if (rejectUploads) {
                        Servers.reply(exchange, 503, "text/plain", "unavailable");
                        return;
                    }
                    packets.add(decodePacket(body));
                } else {
                    Map<String, String> form = Servers.form(new String(body, StandardCharsets.UTF_8));
                    String appId = form.get("appId");
                    if (path.equals("/address")) {
                        reply.put("area", overseasApps.contains(appId) ? "overseas" : "cn");
                    } else if (path.equals("/blacklist")) {
                        reply.put("events", new JSONArray(blockedEvents.getOrDefault(appId, List.of())));
                        reply.put("maps", blockedMaps.getOrDefault(appId, new JSONArray()));
                    } else if (path.equals("/activate")) {
                        reply.put("isNew", !activations.containsKey(form.get("deviceId")));
                        activations.put(form.get("deviceId"), form);
                    } else {
                        Servers.reply(exchange, 404, "text/plain", "unknown path " + path);
                        return;
                    }
                }
            }
            reply.put("code", 0);
        } catch (Exception e) {
            Servers.reply(exchange, 400, "text/plain", String.valueOf(e));
            return;
        }
        Servers.reply(exchange, 200, "application/json", reply.toString());
    }

    @SuppressWarnings("unchecked")
    static List<Object> decodePacket(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        Object packet = read(in);
        if (!(packet instanceof List) || ((List<Object>) packet).size() != 6 || in.available() != 0) {
            throw new IOException("not a packet");
        }
        return (List<Object>) packet;
    }

    /** One value in the flag-prefixed layout: raws become Strings, integers Longs, floats Doubles. */
    static Object read(DataInputStream in) throws IOException {
        int flag = in.readUnsignedByte();
        if (flag <= 0x7F) {
            return (long) flag;
        } else if (flag >= 0xE0) {
            return (long) (byte) flag;
        } else if ((flag & 0xE0) == 0xA0) {
            return string(in, flag & 0x1F);
        } else if ((flag & 0xF0) == 0x90) {
            return list(in, flag & 0x0F);
        } else if ((flag & 0xF0) == 0x80) {
            return map(in, flag & 0x0F);
        }
        switch (flag) {
            case 0xC0: return null;
            case 0xC2: return false;
            case 0xC3: return true;
            case 0xCA: return (double) in.readFloat();
            case 0xCB: return in.readDouble();
            case 0xCC: return (long) in.readUnsignedByte();
            case 0xCD: return (long) in.readUnsignedShort();
            case 0xCE: return in.readInt() & 0xFFFFFFFFL;
            case 0xCF: case 0xD3: return in.readLong();
            case 0xD0: return (long) in.readByte();
            case 0xD1: return (long) in.readShort();
            case 0xD2: return (long) in.readInt();
            case 0xDA: return string(in, in.readUnsignedShort());
            case 0xDB: return string(in, in.readInt());
            case 0xDC: return list(in, in.readUnsignedShort());
            case 0xDD: return list(in, in.readInt());
            case 0xDE: return map(in, in.readUnsignedShort());
            case 0xDF: return map(in, in.readInt());
            default: throw new IOException("unknown flag " + flag);
        }
    }

    private static String string(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static List<Object> list(DataInputStream in, int size) throws IOException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < size; i++) {
            list.add(read(in));
        }
        return list;
    }

    private static Map<Object, Object> map(DataInputStream in, int size) throws IOException {
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (int i = 0; i < size; i++) {
            map.put(read(in), read(in));
        }
        return map;
    }
}
