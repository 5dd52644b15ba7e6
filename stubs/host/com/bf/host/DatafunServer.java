// Stand-in for the Datafun analytics server (http://data.analytics.example/msgpack): unpacks each
// POST with the SDK's own DataUnpacker (an int code, then the entity), keeps the device reports (101)
// and events (102) it gets, and answers a config request (100) with its list of enabled event ids.
// Every reply is a packed Response: code 0, or 1 for a body it cannot read.
package com.bf.host;

import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpacker;
import com.renvanex.datafun.protocol.entity.ConfigInfo;
import com.renvanex.datafun.protocol.entity.DeviceInfo;
import com.renvanex.datafun.protocol.entity.EventInfo;
import com.renvanex.datafun.protocol.entity.EventSet;
import com.renvanex.datafun.protocol.entity.Response;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class DatafunServer implements HttpHandler {
    public static final Set<String> enabledEvents = new CopyOnWriteArraySet<String>();
    public static final List<ConfigInfo> configRequests = new CopyOnWriteArrayList<ConfigInfo>();
    public static final List<DeviceInfo> devices = new CopyOnWriteArrayList<DeviceInfo>();
    public static final List<EventInfo> events = new CopyOnWriteArrayList<EventInfo>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/msgpack".equals(exchange.getRequestURI().getPath())) {
            Servers.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        Response response;
        try {
            DataUnpacker unpacker = new DataUnpacker(new ByteArrayInputStream(Servers.bytes(exchange)));
            int code = unpacker.unpackInt();
            if (code == 100) {
                ConfigInfo config = new ConfigInfo();
                config.unpack(unpacker);
                configRequests.add(config);
                response = new Response(0, String.join(",", enabledEvents));
            } else if (code == 101) {
                DeviceInfo device = new DeviceInfo();
                device.unpack(unpacker);
                devices.add(device);
                response = new Response(0, "");
            } else if (code == 102) {
                EventSet eventSet = new EventSet();
                eventSet.unpack(unpacker);
                events.addAll(eventSet.getEvents());
                response = new Response(0, "");
            } else {
                response = new Response(1, "unknown code " + code);
            }
        } catch (IOException e) {
            response = new Response(1, "bad request: " + e.getMessage());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.pack(new DataPacker(out));
        Servers.reply(exchange, 200, "application/unpack_chinar", out.toByteArray());
    }
}
