/*
 * submit stores the player's model, key and callback in the single instance and reports a login
 * event. Each lifecycle method then reports its own event name from that stored state. report
 * builds each event under the lock and queues its post on one thread, so events go out in the
 * order they were called.
 */
package com.obratix.android.dc;

import android.content.Context;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.obratix.android.auth.AuthManager;
import com.obratix.android.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Reports the game's lifecycle for the signed-in player to the server, in order on its own thread;
 * nothing is sent before a login has submitted the player's data.
 */
public class DataCollectManager {
    private static final DataCollectManager instance = new DataCollectManager();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private DataParamsModel model;
    private String key;
    private DataCollectCallback callback;

    public static DataCollectManager getInstance() {
        return instance;
    }

    public synchronized void submit(Context context, DataParamsModel model, String key, DataCollectCallback callback) {
        this.model = model;
        this.key = key;
        this.callback = callback;
        report("login");
    }

    public void start(Context context) {
        report("start");
    }

    public void stop(Context context) {
        report("stop");
    }

    public void appOnline(Context context) {
        report("online");
    }

    public void appOffline(Context context) {
        report("offline");
    }

    public void appDestroy(Context context) {
        report("destroy");
    }

    private synchronized void report(String eventName) {
        // Before any submit there is no model, so lifecycle events are dropped, not kept for
        // later.
        if (model == null) {
            return;
        }
        final Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", eventName);
        event.put("uid", model.getUid());
        event.put("server_id", model.getServer_id());
        event.put("app_id", model.getApp_id());
        event.put("merchant_id", model.getMerchant_id());
        event.put("key", key);
        // Milliseconds, unlike the seconds timestamp that LoadReporter sends.
        event.put("time", System.currentTimeMillis());
        // Captured under the lock, so a later submit cannot swap in a new callback for an event
        // already queued.
        final DataCollectCallback eventCallback = callback;
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject reply = AuthManager.collect(event);
                    // optInt gives 0 when the key is absent, so only an explicit 1 forces an exit.
                    if (reply.optInt("force_exit") == 1 && eventCallback != null) {
                        eventCallback.onForceExit();
                    }
                } catch (Exception e) {
                    // A failed post is only logged, and the event is not sent again.
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        });
    }
}
