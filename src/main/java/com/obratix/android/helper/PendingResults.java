/*
 * Turns each game request into a JSON string and blocks the calling thread until the answer
 * exists. Server calls go through withSession and call. The login task and the exit dialog hand
 * their answer back through a one-slot queue. SDK screens are started by showScreen and answer
 * through post. The results and locks maps are keyed by process id, and initEnvironment must run
 * before any screen is shown, because showScreen synchronizes on the lock it registers.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.obratix.android.ErrorMessages;
import com.obratix.android.ObraTix;
import com.obratix.android.SdkContext;
import com.obratix.android.activity.CaptchaWebActivity;
import com.obratix.android.activity.LoginActivity;
import com.obratix.android.activity.WebActivity;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.auth.AuthManager;
import com.obratix.android.buvid.DeviceIdProvider;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.ConfigModel;
import com.obratix.android.model.GameInfo;
import com.obratix.android.model.TouristStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.task.LoginTask;
import com.obratix.android.utils.LogUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one request of the game and gives its result as JSON: "result" 1 on success, else
 * "error_code" and "error_msg"; null when the server gave no usable answer. Each call blocks, so
 * it runs on the caller's own thread. A request that needs one of the SDK's screens starts it
 * with the extra "CallingPid" and waits until the screen puts its JSON into results.
 */
public class PendingResults {
    /**
     * The JSON a screen posted, keyed by the waiting process's id; showScreen takes it out once
     * read.
     */
    public static final Map<Integer, String> results = new ConcurrentHashMap<>();
    /**
     * The monitor for each process, stored once so that post and showScreen lock the very same
     * Integer instance rather than separately boxed values.
     */
    public static final Map<Integer, Integer> locks = new ConcurrentHashMap<>();
    private final Activity activity;

    public PendingResults(Activity activity) {
        this.activity = activity;
    }

    /**
     * One server request, given the session's access key; call turns a thrown ObraTixExceptionCode
     * into a failure JSON and any other exception into null.
     */
    private interface ServerCall {
        JSONObject run(String accessKey) throws Exception;
    }

    public void initEnvironment() {
        int pid = Process.myPid();
        // An existing lock is kept, so a thread already waiting on it is still woken by post.
        if (!locks.containsKey(pid)) {
            locks.put(pid, Integer.valueOf(pid));
        }
    }

    public void loadConfig(final InitCallbackListener listener, String name) {
        LoadingHelper.show(activity);
        new Thread(name) {
            @Override
            public void run() {
                // Any failure while fetching or reading the config leaves this false, so the
                // listener gets onFailed.
                boolean loaded = false;
                try {
                    ConfigModel config = new ConfigModel(AuthManager.getConfig());
                    ApiConfig.getInstance().setConfig(config);
                    GameInfo.gameTag = config.getGameTag();
                    GameInfo.dataCollectKey = config.getDataCollectKey();
                    loaded = true;
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                // Copied into a final local because loaded is reassigned, and the anonymous
                // Runnable can capture only effectively final values.
                final boolean success = loaded;
                // The listener is called once, on the UI thread, with either outcome.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onSuccess();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A stored session (the account's, else the tourist's) signs in again with its access key;
     * without one the sign-in screen asks for account and password. A session the server refuses
     * is dropped and the game's account listener told.
     */
    public String login() {
        // The account session wins over the tourist's, and store ends up as the one the user came
        // from, so the later save or clear acts on that same store.
        AccountStore store = new AccountStore(activity);
        UserParcelable user = store.loadUser();
        if (user == null) {
            store = new TouristStore(activity);
            user = store.loadUser();
        }
        if (user == null) {
            return showScreen(new Intent(activity, LoginActivity.class).putExtra("intent", "login"));
        }
        Bundle params = new Bundle();
        params.putString("accessKey", user.access_token);
        params.putBoolean("needRefreshToken", false);
        // Tells the task whether the key belongs to a tourist session.
        params.putBoolean("isTourist", store instanceof TouristStore);
        Bundle outcome = runLoginTask(params);
        if (outcome == null) {
            return null;
        }
        // On success the refreshed user goes into the same store, under both its session and cache
        // keys, and the answer is the user's JSON with result 1 plus the task's demotion value.
        if (outcome.getInt("code") == 1) {
            ObraTixAuth auth = outcome.getParcelable("auth");
            store.save(auth.user);
            JSONObject json = success(auth.user.toJson());
            put(json, "demotion", outcome.getString("demotion"));
            return json.toString();
        }
        // For example, e_code 2 clears the session and calls onAccountInvalid while e_code 1
        // leaves it stored; both return a failure with result 0.
        int code = outcome.getInt("e_code");
        // code 1 is the task's own "no answer": the session is kept for the next try
        if (code != 1) {
            store.clear();
            ObraTix sdk = ObraTix.getInstance();
            // The instance and its listener may each be missing, so the game is told only when
            // both exist.
            if (sdk != null && sdk.mAccountCallBack != null) {
                sdk.mAccountCallBack.onAccountInvalid();
            }
        }
        return failure(code, outcome.getString("message")).toString();
    }

    /**
     * Posts the LoginTask to the UI thread and blocks the caller until onSuccess or onFailed
     * supplies a bundle; called on the UI thread, it would wait on the very thread the task needs.
     */
    private Bundle runLoginTask(Bundle params) {
        // offer never blocks, so the task's callbacks never wait on this queue.
        final BlockingQueue<Bundle> outcome = new ArrayBlockingQueue<>(1);
        final LoginTask task = new LoginTask(activity, new TaskCallBackListener() {
            @Override
            public void onStart() {
                LoadingHelper.show(activity);
            }

            @Override
            public void onSuccess(Bundle result) {
                outcome.offer(result);
            }

            @Override
            public void onFailed(Bundle result) {
                outcome.offer(result);
            }

            @Override
            public void onFinish() {
                LoadingHelper.dismiss(activity);
            }
        }, params);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.runTask();
            }
        });
        try {
            return outcome.take();
        } catch (InterruptedException e) {
            // An interrupted wait gives null, which login treats like no server answer.
            return null;
        }
    }

    public String register() {
        return showScreen(new Intent(activity, LoginActivity.class).putExtra("intent", "register"));
    }

    public String isLogin() {
        JSONObject json = success(new JSONObject());
        // True when either an account or a tourist session is stored; no server is asked.
        put(json, "logined", SdkContext.sdkHelper.checkIsLogined(activity)
                || SdkContext.sdkHelper.checkIsTouristLogined(activity));
        return json.toString();
    }

    public String getUserInfo() {
        return withSession(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                AccountStore store = sessionStore();
                // Fields the reply lacks keep their stored values, and save writes the merged user
                // under both the session and cache keys.
                UserParcelable user = store.loadUser().merge(AuthManager.getUserInfo(accessKey));
                store.save(user);
                return success(user.toJson());
            }
        });
    }

    public String isRealNameAuth() {
        return withSession(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                JSONObject reply = AuthManager.getUserInfo(accessKey);
                // Only the flag is returned; a reply without realname_verified reads as false.
                return success(new JSONObject().put("isRealNameAuth", reply.optBoolean("realname_verified")));
            }
        });
    }

    /**
     * The session is dropped here whatever the server answers, so the player is logged out even
     * offline.
     */
    public String logout() {
        // The store is fixed before the call, and withSession picks the key by the same rule, so
        // the key sent belongs to the session being cleared.
        final AccountStore store = sessionStore();
        return withSession(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                // A failed server logout, server error codes included, is only logged, so once a
                // session existed the answer is always success.
                store.clear();
                try {
                    AuthManager.logout(accessKey);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                return success(new JSONObject());
            }
        });
    }

    public String pay(long money, String username, String role, String orderExtra, int totalFee, int gameMoney,
                      String outTradeNo, String subject, String roleName, String serverName, String vipLevel,
                      String serverRule, String productId) {
        // LinkedHashMap keeps insertion order, so iterating over the order gives the fields in the
        // order listed.
        final Map<String, Object> order = new LinkedHashMap<>();
        order.put("money", money);
        order.put("username", username);
        order.put("role", role);
        order.put("order_extra", orderExtra);
        order.put("total_fee", totalFee);
        order.put("game_money", gameMoney);
        order.put("out_trade_no", outTradeNo);
        order.put("subject", subject);
        order.put("role_name", roleName);
        order.put("server_name", serverName);
        order.put("vip_level", vipLevel);
        order.put("server_rule", serverRule);
        order.put("product_id", productId);
        // Server and zone come from GameInfo's static fields, which stay null until notifyZone
        // sets them.
        order.put("server_id", GameInfo.serverId);
        order.put("zone_id", GameInfo.zoneId);
        return withSession(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                JSONObject reply = AuthManager.createOrder(accessKey, order);
                // getString throws when bs_trade_no is missing, and call then returns null rather
                // than a failure.
                return success(new JSONObject().put("bs_trade_no", reply.getString("bs_trade_no")));
            }
        });
    }

    /**
     * The order's status is given under "result", so a failure carries no "result" key.
     */
    public String getOrderResume(Activity activity, final String orderId, final String ext) {
        return withSession(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                // The status string sits under result, and passing false leaves result out of a
                // server-error failure.
                return new JSONObject().put("result", AuthManager.getOrderStatus(accessKey, orderId, ext).getString("status"));
            }
        }, false);
    }

    public void initFreeFlow() {
        try {
            // Errors are only logged; the caller gets no answer either way.
            AuthManager.initFreeFlow(DeviceIdProvider.getInstance(activity).deviceId);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    public String getFreeUrl(final String probeId, final String token, final String extend) {
        // Uses the token it is given rather than a stored session, so it needs no login; a failure
        // carries no result key.
        return call(new ServerCall() {
            @Override
            public JSONObject run(String accessKey) throws Exception {
                return success(new JSONObject().put("target_url", AuthManager.getFreeUrl(probeId, token, extend).getString("target_url")));
            }
        }, token, false);
    }

    /**
     * Here result 0 means the player chose to leave; the negative button and cancelling the dialog
     * both give 1.
     */
    public String exit() {
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.offer("{\"result\":0}");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                answer.offer("{\"result\":1}");
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                answer.offer("{\"result\":1}");
                            }
                        })
                        .show();
            }
        });
        try {
            return answer.take();
        } catch (InterruptedException e) {
            return null;
        }
    }

    public String showAgreement(int urlType) {
        return showScreen(new Intent(activity, WebActivity.class).putExtra("intent", "agreement").putExtra("url_type", urlType));
    }

    /**
     * The captcha screen's posted JSON is returned as it is.
     */
    public String showCaptcha(int mode) {
        return showScreen(new Intent(activity, CaptchaWebActivity.class).putExtra("mode", mode)
                .putExtra("scene", CaptchaWebActivity.CAPTCHA_PUBLIC));
    }

    /**
     * Puts a screen's JSON for the request waiting in process pid and wakes it.
     */
    public static void post(int pid, String json) {
        // The answer is stored before notifying, and showScreen checks for it while holding the
        // lock, so an answer posted before the wait begins is not lost.
        results.put(pid, json);
        Integer lock = locks.get(pid);
        // Without a registered lock the answer is only stored, and showScreen drops it when it
        // next starts a screen.
        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private String showScreen(final Intent intent) {
        int pid = Process.myPid();
        // post must be called with this same pid for the wait below to end.
        intent.putExtra("CallingPid", pid);
        Integer lock = locks.get(pid);
        // The lock is held while the screen is started, so post cannot notify until this thread
        // waits and releases it.
        synchronized (lock) {
            // A stale answer left by an earlier screen is dropped before the new screen starts.
            results.remove(pid);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
            try {
                // The loop keeps waiting through any wakeup that brings no answer for this pid,
                // such as a spurious one.
                while (!results.containsKey(pid)) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                return null;
            }
            // Removing the answer leaves results empty for the next request.
            return results.remove(pid);
        }
    }

    private AccountStore sessionStore() {
        // A tourist store is used only when no account is logged in.
        return SdkContext.sdkHelper.checkIsLogined(activity) ? new AccountStore(activity) : new TouristStore(activity);
    }

    private String withSession(ServerCall serverCall) {
        return withSession(serverCall, true);
    }

    /**
     * resultOnFailure decides whether a failure JSON carries result 0.
     */
    private String withSession(ServerCall serverCall, boolean resultOnFailure) {
        UserParcelable user = sessionStore().loadUser();
        if (user == null) {
            // With no stored session the answer is failure 2003 and no server is called, as for
            // getUserInfo after logout.
            return failure(2003, ErrorMessages.getMessage(2003), resultOnFailure).toString();
        }
        return call(serverCall, user.access_token, resultOnFailure);
    }

    /**
     * The call's JSON; a server error code becomes a failure (with "result" 0, or with no
     * "result" for the callers that take any "result" as success), and no answer or a bad one
     * gives null.
     */
    private String call(ServerCall serverCall, String accessKey, boolean resultOnFailure) {
        try {
            return serverCall.run(accessKey).toString();
        } catch (ObraTixExceptionCode e) {
            return failure(e.mCode, e.getErrorMessage(), resultOnFailure).toString();
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
    }

    /**
     * Adds result 1 to the given object and returns that same object, so a caller can build and
     * mark it in one expression.
     */
    public static JSONObject success(JSONObject json) {
        put(json, "result", 1);
        return json;
    }

    /**
     * This public form always includes result 0.
     */
    public static JSONObject failure(int code, String message) {
        return failure(code, message, true);
    }

    private static JSONObject failure(int code, String message, boolean withResult) {
        JSONObject json = new JSONObject();
        if (withResult) {
            put(json, "result", 0);
        }
        put(json, "error_code", code);
        put(json, "error_msg", message);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // keys are never null
        }
    }
}
