package com.renvanex.datafun.protocol.entity;

import static org.junit.Assert.assertEquals;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EntityPackingTest {

    @Test
    public void everyEntityUnpacksToWhatWasPacked() throws IOException {
        AppInfo app = new AppInfo();
        app.pkgName = "com.bf.sgscq";
        // 70000 characters is more than 65535, so the length needs more than 16 bits.
        app.verName = "x".repeat(70000);
        app.verCode = "61";
        // Non-ASCII characters make the byte length differ from the character count; getPackSize
        // must count encoded bytes.
        app.appId = "渠道-" + "a".repeat(40);
        // 31 sits at the edge between the shortest string form and the next.
        app.channelId = "a".repeat(31);
        roundTrip(app, new AppInfo());

        ConfigInfo config = new ConfigInfo();
        config.mid = "mid-1";
        config.appInfo = app;
        config.eventsFromMessage("level_up,pay");
        roundTrip(config, new ConfigInfo());

        DeviceInfo device = new DeviceInfo();
        device.mid = "mid-1";
        device.timezone = -8;
        device.densityDpi = 480;
        device.screenWidth = 1080;
        // Values beyond 16 bits, negatives and both int extremes exercise each integer width.
        device.screenHeight = 70000;
        device.memoryTotal = -40000;
        device.sdCardTotalSize = Integer.MAX_VALUE;
        device.mobileTotalSize = Integer.MIN_VALUE;
        device.cpuMaxFreq = 1.8f;
        device.cpuCoresNum = 8;
        device.isEmulator = true;
        roundTrip(device, new DeviceInfo());

        EventSet set = new EventSet("mid-1", app);
        // 20 events are more than a one-byte array header can count.
        for (int i = 0; i < 20; i++) {
            EventInfo event = new EventInfo();
            // From i = 1 on, 65536 * i no longer fits in 16 bits.
            event.cid = 65536L * i;
            event.eid = "e" + i;
            event.time = 1700000000000L + i;
            event.map = new HashMap<String, Object>();
            // i - 10 spans -10 to 9: event 19 holds 9 and event 5 holds -5.
            event.map.put("i", i - 10);
            event.map.put("l", -(1L << 40));
            event.map.put("f", 2.5f);
            event.map.put("d", -0.25);
            event.map.put("b", true);
            event.map.put("s", "text");
            set.addEvent(event);
        }
        EventSet back = roundTrip(set, new EventSet());
        EventInfo last = back.getEvents().get(19);
        // Integers come back as Long, and the float 2.5 comes back as a Double.
        assertEquals(Arrays.asList(9L, -(1L << 40), 2.5, -0.25, true, "text"), Arrays.asList(last.map.get("i"),
                last.map.get("l"), last.map.get("f"), last.map.get("d"), last.map.get("b"), last.map.get("s")));
        assertEquals(-5L, back.getEvents().get(5).map.get("i"));

        roundTrip(new Response(0, "level_up,pay"), new Response());
        // A null message must round-trip as well.
        roundTrip(new Response(-1, null), new Response());
    }

    @Test
    public void negativeFixnumAndFloatMapValuesUnpack() {
        // {"n": -5, "f": 2.5, "s": "x"}, -5 as a negative fixnum and 2.5 as a float
        byte[] bytes = {(byte) 0x83, (byte) 0xA1, 'n', (byte) 0xFB, (byte) 0xA1, 'f', (byte) 0xCA, 0x40, 0x20, 0, 0,
                (byte) 0xA1, 's', (byte) 0xA1, 'x'};
        Map<String, Object> map = EventInfo.bytesToMap(bytes);
        assertEquals(Arrays.asList(-5L, 2.5f, "x"), Arrays.asList(map.get("n"), map.get("f"), map.get("s")));
    }

    /**
     * A round trip passes only if the pack size matches the bytes written, the unpack reads them
     * all, and both sides print alike.
     */
    private static <T extends DataUnpackable> T roundTrip(DataPackable in, T out) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.pack(new DataPacker(bytes));
        assertEquals(in.getPackSize(), bytes.size());
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes.toByteArray());
        out.unpack(new DataUnpacker(stream));
        assertEquals(0, stream.available());
        assertEquals(in.toString(), out.toString());
        return out;
    }
}
