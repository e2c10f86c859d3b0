/*
 * Stand-in for the SDK's server: one small HTTP server with in-memory accounts, sessions, zones,
 * roles, orders and received logs, answering the SDK's form posts with JSON ("code" 0 on success,
 * else an error code and "message"). It is also a billing stand-in: orders stay unpaid until a
 * test calls markPaid. Run alone with: main [port] (default DEFAULT_PORT).
 */
package com.obratix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    public static final int DEFAULT_PORT = 18733;

    public static class Account {
        public long uid;
        public String account;
        public String password;
        public String nickname;
        public boolean realName;
        public long lastLoginTime;
    }

    static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final AtomicLong nextUid = new AtomicLong(100001);
    private final AtomicLong nextOrder = new AtomicLong(1);
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> sessions = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> zones = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> freeFlowDevices = Collections.synchronizedList(new ArrayList<String>());
    public final String dataCollectKey = UUID.randomUUID().toString();
    // settings a test may change
    public volatile boolean agreementCloseEnabled = true;
    public volatile boolean forceExit;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
    }

    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("SDK server stand-in on " + stub.baseUrl);
    }

    public Account addAccount(String account, String password) {
        Account user = new Account();
        user.uid = nextUid.getAndIncrement();
        user.account = account;
        user.password = password;
        user.nickname = account;
        accounts.put(account, user);
        return user;
    }

    public void setRealName(long uid, boolean realName) {
        for (Account user : accounts.values()) {
            if (user.uid == uid) {
                user.realName = realName;
            }
        }
    }

    public void markPaid(String bsTradeNo) {
        orders.get(bsTradeNo).put("status", "paid");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = parseForm(exchange);
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("agreement") || path.equals("captcha")) {
                type = "text/html; charset=utf-8";
                body = page(path);
            } else {
                JSONObject reply = answer(path, params);
                reply.put("code", 0);
                body = reply.toString();
            }
        } catch (Failure f) {
            body = "{\"code\":" + f.code + ",\"message\":" + JSONObject.quote(f.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Failure, JSONException {
        switch (path) {
            case "config":
                return new JSONObject()
                        .put("agreement_url", baseUrl + "agreement")
                        .put("agreement_close", agreementCloseEnabled ? 1 : 0)
                        .put("captcha_url", baseUrl + "captcha")
                        .put("captcha_param", "game_id=" + p.get("game_id"))
                        .put("game_tag", "game_" + p.get("game_id"))
                        .put("data_collect_key", dataCollectKey);
            case "register": {
                String account = required(p, "account");
                String password = required(p, "password");
                synchronized (accounts) {
                    if (accounts.containsKey(account)) {
                        throw new Failure(10002, "账号已存在");
                    }
                    Account user = addAccount(account, password);
                    return new JSONObject().put("uid", String.valueOf(user.uid)).put("nickname", user.nickname);
                }
            }
            case "login": {
                Account user = accounts.get(required(p, "account"));
                if (user == null || !user.password.equals(required(p, "password"))) {
                    throw new Failure(10003, "账号或密码错误");
                }
                String key = UUID.randomUUID().toString().replace("-", "");
                sessions.put(key, user);
                JSONObject reply = userJson(user, key);
                user.lastLoginTime = System.currentTimeMillis() / 1000;
                return reply;
            }
            case "login/key": {
                String key = required(p, "access_key");
                Account user = session(key);
                JSONObject reply = userJson(user, key);
                user.lastLoginTime = System.currentTimeMillis() / 1000;
                return reply;
            }
            case "user/info": {
                String key = required(p, "access_key");
                return userJson(session(key), key);
            }
            case "logout":
                session(required(p, "access_key"));
                sessions.remove(p.get("access_key"));
                return new JSONObject();
            case "zone/notify":
                zones.add(record(session(required(p, "access_key")), p));
                return new JSONObject();
            case "role/create":
                required(p, "role_name");
                roles.add(record(session(required(p, "access_key")), p));
                return new JSONObject();
            case "order/create": {
                Map<String, String> order = record(session(required(p, "access_key")), p);
                if (Long.parseLong(required(p, "money")) <= 0) {
                    throw new Failure(10001, "金额无效");
                }
                if (isEmpty(p.get("subject")) && isEmpty(p.get("product_id"))) {
                    throw new Failure(10001, "缺少商品");
                }
                String tradeNo = "BS" + System.currentTimeMillis() + nextOrder.getAndIncrement();
                order.put("bs_trade_no", tradeNo);
                order.put("status", "unpaid");
                orders.put(tradeNo, order);
                return new JSONObject().put("bs_trade_no", tradeNo);
            }
            case "order/status": {
                Account user = session(required(p, "access_key"));
                String orderId = required(p, "order_id");
                for (Map<String, String> order : orders.values()) {
                    if ((orderId.equals(order.get("bs_trade_no")) || orderId.equals(order.get("out_trade_no")))
                            && String.valueOf(user.uid).equals(order.get("uid"))) {
                        return new JSONObject().put("status", order.get("status"));
                    }
                }
                throw new Failure(10005, "订单不存在");
            }
            case "free/init":
                freeFlowDevices.add(required(p, "device_id"));
                return new JSONObject();
            case "free/url": {
                session(required(p, "token"));
                String url = baseUrl + "free/" + encode(required(p, "probe_id")) + "?extend=" + encode(p.get("extend"));
                return new JSONObject().put("target_url", url);
            }
            case "log":
                logs.add(p);
                return new JSONObject();
            case "dc":
                events.add(p);
                return new JSONObject().put("force_exit", forceExit ? 1 : 0);
            default:
                throw new RuntimeException("no such endpoint: " + path);
        }
    }

    private Account session(String key) throws Failure {
        Account user = sessions.get(key);
        if (user == null) {
            throw new Failure(10004, "登录已失效，请重新登录");
        }
        return user;
    }

    private static Map<String, String> record(Account user, Map<String, String> params) {
        Map<String, String> record = new LinkedHashMap<>(params);
        record.put("uid", String.valueOf(user.uid));
        return record;
    }

    private JSONObject userJson(Account user, String key) throws JSONException {
        return new JSONObject()
                .put("uid", String.valueOf(user.uid))
                .put("nickname", user.nickname)
                .put("access_token", key)
                .put("refresh_token", Integer.toHexString(key.hashCode()))
                .put("expire_times", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600))
                .put("avatar", baseUrl + "avatar/" + user.uid + ".png")
                .put("s_avatar", baseUrl + "avatar/" + user.uid + "_s.png")
                .put("last_login_time", String.valueOf(user.lastLoginTime))
                .put("realname_verified", user.realName);
    }

    private static String required(Map<String, String> params, String name) throws Failure {
        String value = params.get(name);
        if (isEmpty(value)) {
            throw new Failure(10001, "缺少参数 " + name);
        }
        return value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String page(String name) {
        String action = name.equals("agreement") ? "BiliJsObject.finishWithResult('1')"
                : "BiliJsObject.goBackWithResult('')";
        return "<html><body><h3>" + name + "</h3><button onclick=\"" + action + "\">OK</button></body></html>";
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        String form = bytes.toString(StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
