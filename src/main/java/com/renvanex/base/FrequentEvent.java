/*
 * Counts high-frequency events in memory, keyed by event id, and later sends each count as one
 * custom event through StandardEvent. Counting only takes place when a random draw against rate
 * succeeds, so just a sample of processes report. autoSend starts a timer that flushes five
 * seconds after it is called and then every fifteen minutes. onEvent and flushEvents share the map
 * and synchronize on the class.
 */
package com.renvanex.base;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 包装高频事件，简化手动统计接口
 *
 */
public class FrequentEvent {
    private static final String TAG = "FrequentEvent";
    private static final float DEFAULT_RATE = 0.01f; //1%
    private static float rate = DEFAULT_RATE;
    private static Map<String, CountedEvent> events;
    private static boolean enable;
    private static boolean onAutoSend = false;
    
    private static void autoJudge() {
        // Math.random is in [0,1), so a rate of 0 never enables counting and a rate of 1 or more
        // always does. enable is false until this runs.
        enable = Math.random() < rate;
    }
    
    protected static void autoSend(Context context) {
        // Only the first call starts the timer.
        if (onAutoSend) {
            Log.e(TAG, "setted auto send");
            return;
        }
        
        // This draw is skipped if setRate already chose another rate, because setRate makes its
        // own draw.
        if (rate == DEFAULT_RATE) {
            autoJudge();
        }
        
        // The task runs for as long as the process does, so it holds the application context
        // instead of the caller's.
        final Context appContext = context.getApplicationContext();
        Timer timer = new Timer();
        long delay = 5000; //启动后5秒后第一次执行
        long period = 1000 * 60 * 15; //15分钟发送一次
        // The timer thread calls flushEvents concurrently with onEvent; both hold the class lock.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                flushEvents(appContext);
            }
        }, delay, period);
        onAutoSend = true;
    }
    
    public static synchronized void flushEvents(Context context) {
        if (!sharedCountEvents().isEmpty()) {
            for (CountedEvent event : sharedCountEvents().values()) {
                // The count goes out as the event value; for example, three onEvent calls with the
                // same id give "3".
                StandardEvent.setCustomEventForValue(context, event.eventId, event.eventName, String.valueOf(event.count), event.params);
            }
            // Clearing inside the lock means each counted call is sent exactly once.
            sharedCountEvents().clear();
        }
    }
    
    public static boolean isEnable() {
        return enable;
    }
    
    public static synchronized void onEvent(Context context, String eventId, String eventName, Map<String, Object> params) {
        if (!isEnable()) {
            Log.d(TAG, "disabled event");
            return;
        }
        
        CountedEvent event = sharedCountEvents().get(eventId);
        if (event == null) {
            // The name and params from the first call for an id are kept, and later calls with
            // that id only add to the count.
            event = new CountedEvent(eventId, eventName, params);
            sharedCountEvents().put(eventId, event);
        }
        // The count starts at 0, so the first call for an id leaves it at 1.
        event.count++;
    }
    
    public static void setRate(float r) {
        rate = r;
        autoJudge();
        Log.i(TAG, String.format("set rate %f, judge %s", rate, String.valueOf(isEnable())));
    }
    
    private static Map<String, CountedEvent> sharedCountEvents() {
        if (events == null) {
            events = new HashMap<String, CountedEvent>();
        }
        return events;
    }
    
    private static class CountedEvent {
        public String eventId;
        public String eventName;
        public int count;
        public Map<String, Object> params;
        
        public CountedEvent(String eventId, String eventName, Map<String, Object> params) {
            this.eventId = eventId;
            this.eventName = eventName;
            this.params = params;
            count = 0;
        }
    }
}
