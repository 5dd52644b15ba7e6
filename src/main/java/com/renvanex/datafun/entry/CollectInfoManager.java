package com.renvanex.datafun.entry;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.datafun.protocol.entity.EventInfo;
import com.renvanex.datafun.protocol.entity.EventSet;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps events in datafun.db and runs the upload callback on a timer: events are written on the
 * timer thread, each write makes sure an upload is scheduled, and the callback cancels it once the
 * database is empty.
 */
public class CollectInfoManager {
    private static final String TAG = "CollectInfoManager";
    private static final int MAX_EVENTS = 50;
    private static final int MAX_PACK_SIZE = 18432;

    private static Timer timer;
    private static TimerTask remoteTask;
    private static boolean remoteScheduled;
    private static CollectDatabase database;
    private static Runnable remoteCallback;

    public static synchronized void init(Context context, Runnable callback) {
        // The pending upload is cancelled first, so a repeated init replaces the callback without
        // leaving two periodic tasks.
        cancelRemoteTask();
        remoteCallback = callback;
        database = new CollectDatabase(context);
        database.clearOverdueData();
        if (timer == null)
            timer = new Timer("datafun-collect", true);
        scheduleRemoteTask();
    }

    public static synchronized void addData(final EventInfo eventInfo) {
        // Events added before init are dropped, not queued.
        if (timer == null) {
            Log.w(TAG, "not initialized, event dropped " + eventInfo.eid);
            return;
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A -1 result means the insert failed. An upload is scheduled only after a
                // successful insert.
                if (database.insert(eventInfo) != -1L) {
                    if (DatafunConfig.isDebug())
                        Log.d(TAG, "add event to db success " + eventInfo);
                    scheduleRemoteTask();
                } else {
                    Log.w(TAG, "add event to db fail " + eventInfo);
                }
            }
        }, 0L);
    }

    /**
     * The oldest stored events, at most MAX_EVENTS and MAX_PACK_SIZE bytes (at least one), or null
     * when there are none.
     */
    public static EventSet getEventSet(AppContext appContext, DeviceContext deviceContext) {
        // Must only be called after init, since it reads the database directly.
        List<EventInfo> events = database.selectEvents(MAX_EVENTS);
        if (events.isEmpty())
            return null;
        EventSet eventSet = new EventSet(deviceContext.mid, appContext);
        int packSize = eventSet.getPackSize() + 2;
        boolean empty = true;
        for (EventInfo eventInfo : events) {
            int size = eventInfo.getPackSize();
            // The first event is always taken, even if it alone exceeds MAX_PACK_SIZE, so an
            // oversized event cannot block the queue. For example, with a base of 100 and events
            // of 10000 and 9000 bytes, the second one (19100 > 18432) waits for the next upload.
            if (packSize + size > MAX_PACK_SIZE && !empty)
                break;
            packSize += size;
            eventSet.addEvent(eventInfo);
            empty = false;
        }
        return eventSet;
    }

    public static synchronized void scheduleRemoteTask() {
        if (remoteScheduled || remoteCallback == null)
            return;
        final Runnable callback = remoteCallback;
        remoteTask = new TimerTask() {
            @Override
            public void run() {
                // Holding the callback's monitor keeps any other code that locks the same object
                // from interleaving with an upload.
                synchronized (callback) {
                    callback.run();
                }
            }
        };
        // Uploads run every minute after a 500 ms delay until cancelled.
        timer.schedule(remoteTask, 500L, 60000L);
        // The flag keeps repeated addData calls from starting more than one periodic task.
        remoteScheduled = true;
    }

    public static synchronized void cancelRemoteTask() {
        // A cancelled TimerTask cannot be scheduled again, so scheduleRemoteTask always builds a
        // new one.
        if (remoteTask != null)
            remoteTask.cancel();
        remoteScheduled = false;
    }

    public static void deleteDataInfos(String cids) {
        // Null or empty ids are ignored, as are calls made before init.
        if (database != null && !TextUtils.isEmpty(cids))
            database.deleteEvents(cids);
    }
}
