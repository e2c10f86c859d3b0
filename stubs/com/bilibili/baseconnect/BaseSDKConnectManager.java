/*
 * Stand-in for the tracking SDK: it keeps what it is told. Tracking and fingerprinting are on
 * unless the app's manifest sets the meta-data "track_enable" / "fingerprint_enable" to false;
 * events are recorded only while tracking is on.
 */
package com.bilibili.baseconnect;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseSDKConnectManager {
    private static final BaseSDKConnectManager instance = new BaseSDKConnectManager();
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public boolean trackEnabled;
    public boolean fingerprintEnabled;
    public Map<String, String> identity = new HashMap<>();
    public String loginUid;

    public static BaseSDKConnectManager getInstance() {
        return instance;
    }

    public boolean getTrackConfig(Context context) {
        return metaData(context, "track_enable");
    }

    public boolean getFingerprintConfig(Context context) {
        return metaData(context, "fingerprint_enable");
    }

    private static boolean metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null || info.metaData.getBoolean(name, true);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public void initTrack(boolean trackEnable, Application application, String buvid, String appId, String sdkDeviceId,
                          String merchantId, String channelId, String uid, String sdkType, String trackExtra,
                          boolean fingerprintEnable) {
        trackEnabled = trackEnable;
        fingerprintEnabled = fingerprintEnable;
        identity.put("buvid", buvid);
        identity.put("app_id", appId);
        identity.put("sdk_device_id", sdkDeviceId);
        identity.put("merchant_id", merchantId);
        identity.put("channel_id", channelId);
        identity.put("uid", uid);
        identity.put("sdk_type", sdkType);
        identity.put("track_extra", trackExtra);
    }

    public void trackLogin(String uid) {
        loginUid = uid;
        record("login", "", "login", "", "", new HashMap<String, String>());
    }

    public void reportCustomEvent(boolean immediate, String page, String eventId, String module, String position,
                                  Map<String, String> labels) {
        record("custom", page, eventId, module, position, labels);
    }

    public void reportClickEvent(boolean immediate, String page, String eventId, String module, String position,
                                 Map<String, String> labels) {
        record("click", page, eventId, module, position, labels);
    }

    private void record(String kind, String page, String eventId, String module, String position, Map<String, String> labels) {
        if (!trackEnabled) {
            return;
        }
        Map<String, String> event = new HashMap<>(labels);
        event.put("kind", kind);
        event.put("page", page);
        event.put("event_id", eventId);
        event.put("module", module);
        event.put("position", position);
        events.add(event);
    }
}
