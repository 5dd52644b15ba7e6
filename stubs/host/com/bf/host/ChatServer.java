// Stand-in for the customer-service chat server (cs-host.example:8003, the /kefu/ API that
// com.renvanex.cs.net calls): keeps clients, the queue of clients waiting for an agent, sessions with
// their messages both ways, pictures and satisfaction votes. The agent's side (taking a waiting
// client, saying something, closing) is played by a test or the launcher through take/say/close.
// Requests are JSON; replies are JSON, URL-encoded as the client decodes them.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatServer implements HttpHandler {

    public static class Session {
        public final String id;
        public final String clientId;
        public final String agentName;
        public boolean delivered;
        public boolean closed;
        public final List<JSONObject> agentMessages = new ArrayList<JSONObject>();
        public final List<String> userMessages = new ArrayList<String>();
        public final List<String> pictures = new ArrayList<String>();
        public final List<String> votes = new ArrayList<String>();

        Session(String id, String clientId, String agentName) {
            this.id = id;
            this.clientId = clientId;
            this.agentName = agentName;
        }
    }

    private static final Map<String, String> clients = new LinkedHashMap<String, String>();
    private static final LinkedList<String> waiting = new LinkedList<String>();
    private static final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    private static long lastTime;
    /** While set, every request is answered 503, as a server that is down. */
    public static volatile boolean down;

    /** An agent takes the client that has waited longest; null when nobody waits. */
    public static synchronized Session take(String agentName) {
        String clientId = waiting.poll();
        if (clientId == null) {
            return null;
        }
        Session session = new Session("s" + (sessions.size() + 1), clientId, agentName);
        sessions.put(session.id, session);
        return session;
    }

    public static synchronized void say(Session session, String text) throws JSONException {
        session.agentMessages.add(new JSONObject().put("time", now()).put("agentId", session.agentName)
                .put("sessionId", session.id).put("content", text));
    }

    public static synchronized void close(Session session) {
        session.closed = true;
    }

    public static synchronized int waitingCount() {
        return waiting.size();
    }

    /** Distinct, increasing times, so the client's "newer than the last one" filter keeps each message. */
    private static long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (down) {
            Servers.reply(exchange, 503, "text/plain", "service unavailable");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(new String(Servers.bytes(exchange), StandardCharsets.UTF_8));
            synchronized (ChatServer.class) {
                reply = answer(path, req);
            }
        } catch (JSONException | IllegalArgumentException e) {
            reply = fail("bad request: " + e.getMessage());
        }
        if (reply == null) {
            Servers.reply(exchange, 404, "text/plain", "no such path " + path);
            return;
        }
        Servers.reply(exchange, 200, "text/plain", URLEncoder.encode(reply.toString(), StandardCharsets.UTF_8));
    }

    private static JSONObject answer(String path, JSONObject req) throws JSONException {
        if (path.equals("/kefu/init/")) {
            String uid = req.optString("uid");
            if (uid.isEmpty()) {
                return new JSONObject().put("code", 0).put("msg", "uid required");
            }
            // a user who starts again leaves the queue with the old connection
            waiting.removeIf(c -> uid.equals(clients.get(c)));
            String clientId = "c" + (clients.size() + 1);
            clients.put(clientId, uid);
            return new JSONObject().put("code", 1).put("clientId", clientId);
        }
        if (path.equals("/kefu/createcon/")) {
            String clientId = req.optString("clientId");
            if (!clients.containsKey(clientId)) {
                return fail("unknown client");
            }
            if (!waiting.contains(clientId)) {
                waiting.add(clientId);
            }
            return ok().put("queueLength", waiting.size()).put("message", "queued for " + req.optString("nickname"));
        }
        if (path.equals("/kefu/lx/createcon/")) {
            for (Session s : sessions.values()) {
                if (s.clientId.equals(req.optString("clientId")) && !s.closed && !s.delivered) {
                    s.delivered = true;
                    return ok().put("agentId", s.agentName).put("agentName", s.agentName)
                            .put("clientId", s.clientId).put("sessionId", s.id).put("time", now());
                }
            }
            return fail("waiting for an agent");
        }
        Session s = sessions.get(req.optString("sessionId"));
        if (s == null) {
            return fail("unknown session");
        }
        if (path.equals("/kefu/lx/msglist/")) {
            return ok().put("msglist", new JSONArray(s.agentMessages));
        }
        if (path.equals("/kefu/lx/closecon/")) {
            return s.closed ? ok() : fail("open");
        }
        if (path.equals("/kefu/closecon/")) {
            s.closed = true;
            return ok();
        }
        if (s.closed) {
            return fail("session closed");
        }
        if (path.equals("/kefu/sendmsg/")) {
            String text = req.optString("text");
            if (text.isEmpty()) {
                return fail("empty message");
            }
            s.userMessages.add(text);
            return ok();
        }
        if (path.equals("/kefu/sendpic/")) {
            String data = req.optString("imgData");
            int comma = data.indexOf(',');
            if (!data.startsWith("data:image/") || !data.substring(0, comma + 1).endsWith(";base64,")
                    || Base64.getDecoder().decode(data.substring(comma + 1)).length == 0) {
                return fail("bad image");
            }
            s.pictures.add(req.optString("imgName"));
            return ok();
        }
        if (path.equals("/kefu/myd/")) {
            int rating = req.optInt("ratingId");
            if (rating < 1 || rating > 5) {
                return fail("bad rating");
            }
            s.votes.add(rating + ":" + req.optString("ratingComments"));
            return ok();
        }
        return null;
    }

    private static JSONObject ok() {
        return new JSONObject(Map.of("result", 1));
    }

    private static JSONObject fail(String message) {
        return new JSONObject(Map.of("result", 0, "message", message));
    }
}
