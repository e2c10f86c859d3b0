/*
 * Each reporter carries common fields set when it is built. Every report copies them into a fresh
 * map and adds its own fields, then send stamps the network type and a seconds timestamp and
 * queues the post. The one static executor is shared by all reporters, so posts go out one at a
 * time in the order queued, and a failed post is only logged.
 */
package com.obratix.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obratix.android.auth.AuthManager;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;

/**
 * Sends the SDK's event logs to the server's log endpoint, one after another on its own thread.
 */
public class LoadReporter {
    /**
     * Static, so all instances share one background thread and one queue.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Context context;
    /**
     * LinkedHashMap keeps insertion order, so the common fields come first in each posted form.
     */
    private final Map<String, Object> common = new LinkedHashMap<>();

    public LoadReporter(Context context, String serverId, String merchantId, String gameId, String money,
                        String version, String tag, String code, String sdkLogType) {
        this(context, sdkLogType);
        common.put("server_id", serverId);
        common.put("merchant_id", merchantId);
        common.put("game_id", gameId);
        common.put("money", money);
        common.put("version", version);
        common.put("tag", tag);
        common.put("code_name", code);
    }

    public LoadReporter(Context context, String sdkLogType) {
        this.context = context;
        common.put("sdk_log_type", sdkLogType);
    }

    public void report(int result, String totalFee, String username, String role, String gameMoney,
                       String bsTradeNo, String outTradeNo, String subject, int code, String serverRule,
                       String message, String originMessage, String extension, String originCode,
                       String productId) {
        // Copied, so one report's fields never reach the common map or the next event.
        Map<String, Object> event = new LinkedHashMap<>(common);
        event.put("result", result);
        event.put("total_fee", totalFee);
        event.put("username", username);
        event.put("role", role);
        event.put("game_money", gameMoney);
        event.put("bs_trade_no", bsTradeNo);
        event.put("out_trade_no", outTradeNo);
        event.put("subject", subject);
        event.put("code", code);
        event.put("server_rule", serverRule);
        event.put("message", message);
        event.put("origin_message", originMessage);
        event.put("extension", extension);
        event.put("origin_code", originCode);
        event.put("product_id", productId);
        send(event);
    }

    public void report(String result, String url, int code, String message) {
        Map<String, Object> event = new LinkedHashMap<>(common);
        event.put("result", result);
        event.put("url", url);
        event.put("code", code);
        event.put("message", message);
        send(event);
    }

    private void send(final Map<String, Object> event) {
        // The network type and timestamp are read on the calling thread when the event is
        // reported, not when the post runs.
        event.put("net", getNetworkType(context));
        event.put("timestamp", ApiConfig.getTimestamp());
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The base URL is read when the task runs, so a URL set after queuing still
                    // applies; a null base gives "nulllog".
                    sendLog(ApiConfig.getInstance().getBaseUrl() + "log", event);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
            }
        });
    }

    /**
     * Unlike send, a direct call runs on the caller's thread and passes any failure up to the
     * caller.
     */
    public void sendLog(String url, Map<String, Object> params) throws HttpException, IOException {
        AuthManager.postForm(url, params);
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing service, no active network or one that is not connected all give "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
