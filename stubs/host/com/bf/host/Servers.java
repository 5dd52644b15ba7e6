// Stand-in servers: one in-process HTTP server on 127.0.0.1, ports 80 and 8003, answering for every
// name in stubs/hosts. Each service is a handler chosen by the request's Host header; tests and the
// launcher call start().
package com.bf.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Servers {
    private static final Map<String, HttpHandler> services = new HashMap<String, HttpHandler>();
    private static boolean started;

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        // services, one line each: register("name.example", new SomeServer());
        register(PlatformServer.HOST, new PlatformServer());
        register("pay.example", new PayServer());
        register("woa.example", new WoaServer());
        register("data.analytics.example", new DatafunServer());
        register("hps.gameportal.example", new PassportServer());
        register("reguser.gameportal.example", new PassportServer());
        register("cn.bfdata.example", new AnalyticsServer());
        register("intl.bfdata.example", new AnalyticsServer());
        register("cs-host.example", new ChatServer());
        register("203.0.113.10", new AlarmServer());
        for (int port : new int[] {80, 8003}) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", Servers::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        started = true;
    }

    public static synchronized void register(String host, HttpHandler service) {
        services.put(host, service);
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler service;
        synchronized (Servers.class) {
            // A port in the Host header is stripped, so "woa.example:8003" reaches the same
            // service as "woa.example"; a request without a Host header gets 404.
            service = services.get(host == null ? "" : host.replaceFirst(":\\d+$", ""));
        }
        try {
            if (service == null) {
                reply(exchange, 404, "text/plain", "no service for " + host);
            } else {
                service.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    public static byte[] bytes(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes "a=1&b=2" (a query or a form body); a part without "=" maps to "". */
    public static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    public static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer that no body follows; 0 would mean a chunked body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
