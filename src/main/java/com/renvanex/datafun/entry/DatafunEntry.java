/*
 * Wires together app, device and remote-config state and drives three uploads through
 * ReportDataAction: a one-time device detail report, a config request on every init, and batched
 * event reports. init must run before any other method, since the other methods read the contexts
 * it creates. Events flow from onEvent into CollectInfoManager storage. The Runnable handed to
 * CollectInfoManager later pulls them back out as an EventSet for reportEvents. The
 * reportingEvents flag is set before an upload starts and cleared by either listener callback, so
 * a second batch cannot start while one is in flight.
 */
package com.renvanex.datafun.entry;

import android.content.Context;
import android.util.Log;

import com.renvanex.datafun.action.ActionListener;
import com.renvanex.datafun.action.ReportDataAction;
import com.renvanex.datafun.protocol.RequestFactory;
import com.renvanex.datafun.protocol.entity.EventInfo;
import com.renvanex.datafun.protocol.entity.EventSet;
import com.renvanex.datafun.protocol.entity.Response;

import java.io.IOException;
import java.util.Map;

public class DatafunEntry {
    private static final String TAG = "DatafunEntry";
    /**
     * True from the moment an event upload starts until its listener reports success or failure,
     * or its start throws.
     */
    boolean reportingEvents;

    DeviceContext deviceContext;
    ConfigContext remoteConfig;
    AppContext appContext;

    private boolean isEventDisabled(String eventId) {
        return !remoteConfig.isEventEnable(eventId);
    }

    public void init(Context context) {
        DatafunConfig.init(context);

        // Order matters: DeviceIdSupport.register reads the DeviceContext fields, and
        // ConfigContext is built from both contexts, so these must exist first; loadLocal gives
        // onEvent a config to check before the remote request answers.
        appContext  = new AppContext(context);
        deviceContext = new DeviceContext(context);
        DeviceIdSupport.register(context, deviceContext);
        remoteConfig = new ConfigContext(appContext, deviceContext);

        remoteConfig.loadLocal(context);

        // The two requests are wrapped separately, so an exception while starting the device
        // report still lets the config request go out.
        try {
            reportDeviceDetail(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            requestConfig(context);
        } catch (IOException e) {
            e.printStackTrace();
        }

        CollectInfoManager.init(context, new Runnable(){
            @Override
            public void run() {
                try {
                    reportEvents(context);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clears the guard so a later run can retry when the upload could not be
                    // started.
                    reportingEvents = false;
                }
            }
        });
    }

    private void reportDeviceDetail(final Context context) throws IOException {
        // The flag is only written in onSuccess, so a failed report is attempted again on the next
        // init.
        if(deviceContext.isReported(context)) {
            Log.i(TAG, "device detail has been reported");
            return;
        }

        ReportDataAction reportDataAction = new ReportDataAction(context);
        reportDataAction.setPostData(RequestFactory.create(deviceContext));
        reportDataAction.setListener(new ActionListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "report device detail failure " + code);
            }

            @Override
            public void onSuccess(Response response) {
                deviceContext.setReported(context);
                Log.i(TAG, "report device detail success");
            }
        });
        reportDataAction.actionStart();
    }

    private void requestConfig(final Context context) throws IOException {
        Log.i(TAG, "request config start");

        ReportDataAction reportDataAction = new ReportDataAction(context);
        reportDataAction.setPostData(RequestFactory.create(remoteConfig));
        reportDataAction.setListener(new ActionListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "request config failure " + code);
            }

            @Override
            public void onSuccess(Response response) {
                // The response message sets the event switches and is persisted so loadLocal can
                // use it on the next init.
                remoteConfig.eventsFromMessage(response.getMessage());
                remoteConfig.saveRemote(context);

                Log.i(TAG, "request config success");
            }
        });
        reportDataAction.actionStart();
    }

    private void reportEvents(final Context context) throws IOException {
        // Skips this run while an earlier batch is still uploading.
        if(reportingEvents) return;
        final EventSet eventSet = CollectInfoManager.getEventSet(appContext, deviceContext);

        // With no stored events, the repeating upload task is cancelled instead of sending an
        // empty batch.
        if(eventSet == null) {
            Log.w(TAG, "events in db is empty, cancel remote task");
            CollectInfoManager.cancelRemoteTask();
            return;
        }

        if(DatafunConfig.isDebug()) Log.d(TAG, "start report events to remote " + eventSet);
        reportingEvents = true;

        ReportDataAction reportDataAction = new ReportDataAction(context);
        reportDataAction.setPostData(RequestFactory.create(eventSet));
        reportDataAction.setListener(new ActionListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "report events failure, cancel remote task");
                CollectInfoManager.cancelRemoteTask();
                reportingEvents = false;
            }

            @Override
            public void onSuccess(Response response) {
                Log.i(TAG, "report events success...");
                // Deletes by the ids this EventSet carried, not by clearing the whole store.
                CollectInfoManager.deleteDataInfos(eventSet.getCids());
                reportingEvents = false;
            }
        });
        reportDataAction.actionStart();
    }

    /**
     * channel id
     */
    public String getChannelId() {
        return appContext.getChannelId();
    }

    /**
     * device id
     */
    public String getDeviceId(Context context) {
        return DeviceIdSupport.getDeviceId(context);
    }

    /**
     * input event
     */
    public void onEvent(String eid, String ext, Map<String, Object> data) {
        // Events switched off by the remote or locally loaded config are dropped before being
        // stored.
        if(isEventDisabled(eid)) {
            Log.e(TAG, "remote disabled datafun");
            return;
        }

        Log.i(TAG, "access event " + eid);

        EventInfo eventInfo = new EventInfo();
        eventInfo.eid = eid;
        eventInfo.ext = ext;
        eventInfo.map = data;
        // Wall-clock time in milliseconds when the event was received, not when it is uploaded.
        eventInfo.time = System.currentTimeMillis();
        CollectInfoManager.addData(eventInfo);
    }

}
