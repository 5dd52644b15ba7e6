// Stand-in for the game's alarm server (the fixed IP in MessageService, reached through the proxy
// setting in the pom and README): keeps the alarms a test or the launcher adds and answers
// "?do=alarm.index" with them.
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmServer implements HttpHandler {
    private static final JSONArray alarms = new JSONArray();

    /** repeat: 0 once, 1 daily, 2 weekly. */
    public static synchronized void add(int year, int month, int day, int hour, int minute, String tickerText,
            String title, String content, int repeat) throws JSONException {
        alarms.put(new JSONObject().put("year", year).put("month", month).put("day", day).put("hour", hour)
                .put("minute", minute).put("tickerText", tickerText).put("title", title)
                .put("content", content).put("repeat", repeat));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"alarm.index".equals(Servers.query(exchange).get("do"))) {
            Servers.reply(exchange, 404, "text/plain", "unknown request");
            return;
        }
        synchronized (AlarmServer.class) {
            try {
                String body = new JSONObject().put("result", true).put("alarm_info", alarms).toString();
                Servers.reply(exchange, 200, "application/json", body);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
