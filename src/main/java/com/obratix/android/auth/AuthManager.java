/*
 * Each public call builds its form with params, then request posts it to the base URL plus a path,
 * parses the body and throws for any non-zero code. Failures come in three kinds: IOException for
 * transport, HttpException for a non-2xx status or a body that is not JSON, and
 * ObraTixExceptionCode for the server's codes. The two instance methods go through requestOrCode
 * instead, which folds the first two kinds into code 2002. Every call needs ApiConfig's base URL
 * and GameInfo to be set first.
 */
package com.obratix.android.auth;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.ErrorMessages;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.GameInfo;
import com.obratix.android.model.UserParcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's client of its server: form posts answered with JSON whose "code" is 0 on success,
 * else an error code with its "message".
 */
public class AuthManager {

    public static JSONObject getConfig() throws ObraTixExceptionCode, HttpException, IOException {
        return request("config", params());
    }

    public static JSONObject register(String account, String password) throws ObraTixExceptionCode, HttpException, IOException {
        return request("register", params("account", account, "password", password));
    }

    public static UserParcelable login(String account, String password) throws ObraTixExceptionCode, HttpException, IOException {
        // The whole reply, code and message included, is passed to merge on a fresh user.
        return new UserParcelable().merge(request("login", params("account", account, "password", password)));
    }

    public static ObraTixAuth loginByAccessKey(Context context, String accessKey, CaptchModel captchModel)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, Object> params = params("access_key", accessKey);
        // Captcha fields are sent only when a model is given, and only these four; the image token
        // and captcha code are not sent.
        if (captchModel != null) {
            params.put("captcha_type", captchModel.captcha_type);
            params.put("challenge", captchModel.challenge);
            params.put("validate", captchModel.validate);
            params.put("seccode", captchModel.seccode);
        }
        return new ObraTixAuth(new UserParcelable().merge(request("login/key", params)));
    }

    public static JSONObject getUserInfo(String accessKey) throws ObraTixExceptionCode, HttpException, IOException {
        return request("user/info", params("access_key", accessKey));
    }

    public static JSONObject logout(String accessKey) throws ObraTixExceptionCode, HttpException, IOException {
        return request("logout", params("access_key", accessKey));
    }

    public void notifyZone(Activity activity, String uid, String accessKey, String serverId, String zoneId,
                           String extend, String rule) throws ObraTixExceptionCode {
        // The reply is dropped: returning without a throw is the only sign of success.
        requestOrCode("zone/notify", params("access_key", accessKey, "uid", uid, "server_id", serverId,
                "zone_id", zoneId, "extend", extend, "rule", rule));
    }

    public void createRole(Activity activity, String gameTag, String channelCode, String uid, String accessKey,
                           String roleName, String ext) throws ObraTixExceptionCode {
        requestOrCode("role/create", params("access_key", accessKey, "game_tag", gameTag, "channel_code", channelCode,
                "uid", uid, "role_name", roleName, "ext", ext));
    }

    public static JSONObject createOrder(String accessKey, Map<String, Object> order)
            throws ObraTixExceptionCode, HttpException, IOException {
        Map<String, Object> params = params("access_key", accessKey);
        // putAll comes after params, so an order key such as game_id or access_key replaces the
        // value set before it.
        params.putAll(order);
        return request("order/create", params);
    }

    public static JSONObject getOrderStatus(String accessKey, String orderId, String ext)
            throws ObraTixExceptionCode, HttpException, IOException {
        return request("order/status", params("access_key", accessKey, "order_id", orderId, "ext", ext));
    }

    public static JSONObject initFreeFlow(String deviceId) throws ObraTixExceptionCode, HttpException, IOException {
        return request("free/init", params("device_id", deviceId));
    }

    public static JSONObject getFreeUrl(String probeId, String token, String extend)
            throws ObraTixExceptionCode, HttpException, IOException {
        return request("free/url", params("token", token, "probe_id", probeId, "extend", extend));
    }

    public static JSONObject collect(Map<String, Object> event) throws ObraTixExceptionCode, HttpException, IOException {
        // Event keys are added after the ids, so an event carrying merchant_id overrides
        // GameInfo's value.
        Map<String, Object> params = params();
        params.putAll(event);
        return request("dc", params);
    }

    /**
     * For the calls whose callers take only the server's codes: no connection or a bad answer
     * becomes code 2002.
     */
    private static JSONObject requestOrCode(String path, Map<String, Object> params) throws ObraTixExceptionCode {
        // The HttpException caught here also covers a non-JSON reply from request, so that case
        // becomes 2002 too.
        try {
            return request(path, params);
        } catch (HttpException | IOException e) {
            throw new ObraTixExceptionCode(2002, ErrorMessages.getMessage(2002));
        }
    }

    /**
     * Every form starts with game_id and merchant_id. A null pair value stays in the map, but
     * postForm leaves it out.
     */
    private static Map<String, Object> params(String... pairs) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game_id", GameInfo.gameId);
        params.put("merchant_id", GameInfo.merchantId);
        // Pairs are read as key, value, and an odd last key is dropped: ("a", "1", "b") adds only
        // a=1.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    private static JSONObject request(String path, Map<String, Object> params) throws ObraTixExceptionCode, HttpException, IOException {
        String body = postForm(ApiConfig.getInstance().getBaseUrl() + path, params);
        JSONObject reply;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            throw new HttpException("not a JSON reply from " + path);
        }
        // A reply without a code reads as -1 and so counts as an error.
        int code = reply.optInt("code", -1);
        if (code != 0) {
            // The message falls back to the local text, so a missing code gives the unknown-error
            // text with -1. The full reply travels in the exception's newConfig field.
            throw new ObraTixExceptionCode(code, reply.optString("message", ErrorMessages.getMessage(code)), reply);
        }
        return reply;
    }

    /**
     * Posts the params as a form and gives the body of a 2xx answer.
     */
    public static String postForm(String url, Map<String, ?> params) throws HttpException, IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Null values are left out entirely rather than sent as the text "null".
            if (entry.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are UTF-8 URL-encoded, so a value "a b&c" is sent as a+b%26c.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Five seconds to connect and ten seconds per read; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // try-with-resources closes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // Only 200 to 299 reads the body; for example 404 or 500 throws HttpException without
            // reading the error stream.
            if (status < 200 || status > 299) {
                throw new HttpException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                // The bytes are gathered whole and decoded once, so a multibyte character split
                // across two reads stays intact.
                return bytes.toString("UTF-8");
            }
        } finally {
            // disconnect runs on every path, including the ones that throw.
            connection.disconnect();
        }
    }
}
