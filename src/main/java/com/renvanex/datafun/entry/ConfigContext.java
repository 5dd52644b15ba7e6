/*
 * Decides which event ids may be recorded, using an enabled-events list that is cached under one
 * key. Until a list has been loaded or saved, every event is allowed.
 */
package com.renvanex.datafun.entry;

import android.content.Context;

import com.renvanex.datafun.protocol.entity.ConfigInfo;
import com.renvanex.base.util.ResourceUtils;

public class ConfigContext extends ConfigInfo {

    private boolean loaded;
    final String KEY_ENABLE_EVENTS = "events_enable";

    public ConfigContext(AppContext appContext, DeviceContext deviceContext) {
        appInfo=appContext;
        mid=deviceContext.mid;
    }

    public boolean isEventEnable(String id) {
        // Before loading, every id is enabled. After loading, only ids in enableEvents are.
        return !loaded || enableEvents.contains(id);
    }

    public void loadLocal(Context context) {
        String message = ResourceUtils.getCachedString(context, KEY_ENABLE_EVENTS);
        eventsFromMessage(message);
        // An empty or missing cached list leaves loaded false, so all events stay enabled.
        if (!enableEvents.isEmpty())
            loaded = true;
    }

    public void saveRemote(Context context) {
        // Caches the current list and turns filtering on, even if the list is empty.
        ResourceUtils.saveCachedString(context, KEY_ENABLE_EVENTS, eventsToMessage());
        loaded = true;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
