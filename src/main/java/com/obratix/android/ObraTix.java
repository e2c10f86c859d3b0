/*
 * Serves as the game-facing entry point of an SDK. A single instance, created by initialize, holds
 * the host Activity and routes account, payment, zone, role, agreement, captcha and order calls to
 * PendingResults or SdkContext.AuthManager. Most requests run on a new worker thread, parse a JSON
 * string reply and answer through a callback on that thread. An empty or unparsable reply gives
 * error 2001, and a result other than 1 passes on the reply's own error_code and error_msg. Zone
 * data that notifyZone stores in the static GameInfo fields is shared state that both pay methods
 * check, so a zone must be notified while logged in before paying. The float-window and
 * data-collection helpers, except initFloat, do nothing until initialize has set the instance, and
 * they swallow every Throwable.
 */
package com.obratix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.api.LoadReporter;
import com.obratix.android.buvid.DeviceIdProvider;
import com.obratix.android.buvid.BuvidInitializer;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;
import com.obratix.android.dc.DataCollectCallback;
import com.obratix.android.dc.DataCollectManager;
import com.obratix.android.dynamic.IBSGameSdk;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.helper.LoadingHelper;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.GameInfo;
import com.obratix.android.model.TouristStore;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.AppContextHolder;
import com.obratix.android.utils.EnvironmentInitializer;
import com.obratix.android.utils.FloatWindowManager;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.udid.UdidInitializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBSGameSdk; instances come only from initialize, because the constructor is private.
 */
public class ObraTix implements IBSGameSdk {
    public AccountCallBackListener mAccountCallBack;
    /**
     * Bound to the host Activity's main looper in the constructor; showNoNetworkDialog posts
     * through it so the dialog is built on the UI thread.
     */
    private Handler mainHandler;
    
    /**
     * Set from initialize's exitCallbackListener; login calls it when the reply's result is -2 and
     * when data collection forces an exit. It may be null, which both call sites check.
     */
    public ExitCallbackListener mExitListener;
    /**
     * Host Activity given to initialize; every worker thread passes it to PendingResults, the
     * stores and the helpers, and it is assigned only in the constructor.
     */
    Activity activity;
    /**
     * Builds a DataParamsModel from the given uid plus the server, app and merchant ids currently
     * in GameInfo, then hands it to DataCollectManager with GameInfo.dataCollectKey. Login calls
     * it after a successful reply, so serverId is whatever notifyZone last stored.
     */
    private void submitDataParams(Activity context, String uid, DataCollectCallback dataCollectCallback) {
        DataParamsModel dataParamsModel = new DataParamsModel();
        dataParamsModel.setUid(uid);
        dataParamsModel.setServer_id(GameInfo.serverId);
        dataParamsModel.setApp_id(GameInfo.appId);
        dataParamsModel.setMerchant_id(GameInfo.merchantId);
        DataCollectManager.getInstance().submit(context, dataParamsModel, GameInfo.dataCollectKey, dataCollectCallback);
    }

    
    /**
     * Prefers the device id cached in GameInfo and falls back to DeviceIdProvider's id when that
     * cache is null, empty or the marker value.
     */
    public static String getSdkDeviceId(Activity context) {
        // "|||" marks an empty stored device id
        if (!TextUtils.isEmpty(GameInfo.sdkDeviceId) && !TextUtils.equals(GameInfo.sdkDeviceId, "|||")) {
            return GameInfo.sdkDeviceId;
        }
        return DeviceIdProvider.getInstance(context).deviceId;
    }
    
    /**
     * Static read of GameInfo.sdkType, which GameInfo.init fills during construction.
     */
    public static String getSdkType() {
        return GameInfo.sdkType;
    }
    
    /**
     * Process-wide flag, guarded by lock, that makes initFreeFlow run at most once across all
     * getFreeUrl calls.
     */
    private static boolean freeUrlFetched = false;
    /**
     * Monitor for freeUrlFetched; it is static so the guard holds across the threads started by
     * separate getFreeUrl calls.
     */
    private static Object lock = new Object();
    
    /**
     * Fetches a free-flow URL on a new thread and answers through callback on that thread. Success
     * means only that the reply JSON has a result key: result and target_url are copied into the
     * Bundle whatever their values. A reply without result goes to onFailed with its error_code
     * and error_msg. An empty reply, bad JSON or a missing error field goes to onError with 2001.
     */
    public static void getFreeUrl(final Activity context, final String probeId, final String token, final String extend, final CallbackListener callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultString;
                PendingResults helper= new PendingResults(context);
                JSONObject json = null;
                // Check and set happen under one lock, so two concurrent first calls cannot both
                // run initFreeFlow. If initFreeFlow throws, the flag stays false and the thread
                // ends without calling back.
                synchronized (lock) {
                    if (!freeUrlFetched) {
                        helper.initFreeFlow();
                        freeUrlFetched = true;
                    }
                }
                resultString= helper.getFreeUrl(probeId,token,extend);
                if (TextUtils.isEmpty(resultString)) {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    return;
                }
                try {
                    json = new JSONObject(resultString);
                    // Presence of result is the only success test; optInt and optString below do
                    // not throw, so the parse and the error fields are the only JSON failure
                    // paths.
                    if (json.has("result")) {
                        Bundle bundle = new Bundle();
                        // optInt returns 0 for a non-numeric result, so a present but odd value
                        // still reaches onSuccess.
                        bundle.putInt("result", json.optInt("result"));
                        bundle.putString("target_url", json.optString("target_url"));
                        callback.onSuccess(bundle);
                        return;
                    }
                    // getInt and getString throw JSONException when error_code or error_msg is
                    // missing, which lands in the catch as error 2001.
                    callback.onFailed(new ObraTixError(json.getInt("error_code"),
                            json.getString("error_msg")));
                    return;
                } catch (JSONException e1) {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }}).start();}
            
            /**
             * Records the chosen server and zone and notifies AuthManager on a new thread, using
             * the full account if logged in, else the tourist account. The four GameInfo fields
             * are written only when one of these logins holds; with neither, nothing is stored and
             * zoneRule keeps its earlier value. No callback exists, and an ObraTixExceptionCode is
             * only logged.
             */
            public void notifyZone(final String serverId, final String zoneId, final String extend, 
                 final String serverRule) {
                new Thread() {
                    public void run() {
                        try {
                            // The tourist check runs first but is used only when the account check
                            // fails, so a full login takes priority.
                            boolean touristLogined = SdkContext.sdkHelper.checkIsTouristLogined(activity);
                            if(SdkContext.sdkHelper.checkIsLogined(activity)){
                                // GameInfo is written before the server call, so the zone counts
                                // as set for pay even if AuthManager.notifyZone then throws.
                                GameInfo.serverId = serverId;
                                GameInfo.zoneId = zoneId;
                                GameInfo.zoneRule = serverRule;
                                GameInfo.zoneExtend = extend;
                                // Account credentials come from AccountStore; uid_long is sent as
                                // its decimal string.
                                UserParcelable store = new AccountStore(activity).loadUser();
                                SdkContext.AuthManager.notifyZone(activity, String.valueOf(store.uid_long), store.access_token, serverId, zoneId,
                                		extend, serverRule);
                            } else if(touristLogined){
                                GameInfo.serverId = serverId;
                                GameInfo.zoneId = zoneId;
                                GameInfo.zoneRule = serverRule;
                                GameInfo.zoneExtend = extend;
                                TouristUserParceable store = new TouristStore(activity).loadUser();
                                SdkContext.AuthManager.notifyZone(activity, String.valueOf(store.uid_long), store.access_token, serverId, zoneId,
                                		extend, serverRule);
                            }
                        } catch (ObraTixExceptionCode e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
            }}.start();
    }
            /**
             * Product-based payment: it reports a start event, then rejects with 8001 if no zone
             * rule is stored, else pays on a new thread. The order-detail arguments are empty and
             * productId is the only order key, so every listener call is tagged with productId.
             */
            public void payV2(final long money, final String username, final String role, final String orderExtra,
                      final String productId, final OrderCallbackListener listener) {
        // Both are fixed at zero here; they are reported as strings and passed unchanged to
        // PendingResults.pay.
        final int totalFee = 0;
        final int gameMoney = 0;
        // Reporter context carries the money as a string plus fixed codes; the same reporter logs
        // both the start and any zone rejection.
        LoadReporter reporter = new LoadReporter(activity,
                GameInfo.serverId,
                GameInfo.merchantId,
                GameInfo.appId,
                String.valueOf(money),
                "1",
                GameInfo.gameTag, GameInfo.channelCode,
                "3");
        // Start event with code 9999 and message startPay, sent before any check, so each attempt
        // is logged even when it is rejected.
        reporter.report(
                0,
                String.valueOf(totalFee),
                username,
                role,
                String.valueOf(gameMoney),
                "",
                "",
                "",
                9999,
                "",
                "startPay",
                "",
                "",
                "-9999",
                productId);
        // The same values again as string labels for BaseSDKConnectManager's custom event pay,
        // mirroring the report above.
        Map<String, String> labelMaps = new HashMap<String, String>();
        labelMaps.put("result", "0");
        labelMaps.put("code", "9999");
        labelMaps.put("message", "startPay");
        labelMaps.put("total_fee", String.valueOf(totalFee));
        labelMaps.put("username", username);
        labelMaps.put("role", role);
        labelMaps.put("game_money", String.valueOf(gameMoney));
        labelMaps.put("originMessage", "");
        labelMaps.put("originCode", "-9999");
        labelMaps.put("productId", productId);

        BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "pay", "", "1", labelMaps);
        // In this class only notifyZone sets zoneRule. Without a prior notify while logged in, the
        // caller gets onError 8001 synchronously on its own thread, followed by a second report
        // labelled not_notify_zone.
        if (TextUtils.isEmpty(GameInfo.zoneRule)) {
            listener.onError(productId, new ObraTixError(8001,
                    ErrorMessages.getMessage(8001)));
            reporter.report(
                    0,
                    String.valueOf(totalFee),
                    username,
                    role,
                    String.valueOf(gameMoney),
                    "",
                    "",
                    "",
                    8001,
                    "",
                    "not_notify_zone",
                    "",
                    "",
                    "-9999",
                    productId);
        } else {
            // The network check and the blocking pay call run off the calling thread; the listener
            // is then called from this worker thread.
            new Thread() {
                public void run() {
                    if (!SdkContext.sdkHelper.isConnectingToInternet(activity)) {
                        // With no connection the pay call is skipped. The adapter maps the
                        // dialog's error to listener.onError with productId, on the main thread
                        // once the user dismisses or cancels it. onSuccess is empty because the
                        // dialog never reports success.
                        showNoNetworkDialog(new CallbackListener() {

                            @Override
                            public void onSuccess(Bundle result) {

                            }

                            @Override
                            public void onFailed(ObraTixError sdkError) {
                                listener.onFailed(productId, sdkError);
                            }

                            @Override
                            public void onError(ObraTixError sdkError) {
                                listener.onError(productId, sdkError);
                            }
                        });
                    } else {
                        // Empty strings fill the order fields that pay() supplies; productId goes
                        // in the last slot, which pay() leaves empty.
                        String lastResult = new PendingResults(activity).pay(money, username, role, orderExtra,
                                totalFee, gameMoney, "", "", "", "", "", "", productId);
                        // A null or empty reply goes to onError 2001, never to onFailed.
                        if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                            try {
                                JSONObject resultJson = new JSONObject(lastResult);
                                // Only result 1 is success, handing bs_trade_no to the listener; a
                                // missing bs_trade_no throws and becomes error 2001 in the catch.
                                if (1 == resultJson.getInt("result")) {
                                    String bsTradeNo = resultJson.getString("bs_trade_no");
                                    listener.onSuccess(productId, bsTradeNo);
                                } else {
                                    listener.onFailed(productId, new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                }
                            } catch (JSONException e) {
                                LogUtils.printExceptionStackTrace(e);
                                listener.onError(productId, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                            }
                        } else {
                            listener.onError(productId, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                        }
                    }
                }}.start();
        }
    }
    
    /**
     * Order-based payment keyed by the game's outTradeNo. It follows the same flow as payV2 but
     * passes all order fields through and sends an empty productId. Zone, network and reply
     * handling match payV2, and each listener call is tagged with outTradeNo.
     */
    @Override
    public void pay(final long money, final String username, final String role, final String orderExtra,
                    final int totalFee, final int gameMoney, final String outTradeNo, final String subject,
                    final String roleName, final String serverName, final String vipLevel, final String serverRule,
                    final OrderCallbackListener listener) {
        LoadReporter reporter = new LoadReporter(activity,
                GameInfo.serverId,
                GameInfo.merchantId,
                GameInfo.appId,
                String.valueOf(money),
                "1",
                GameInfo.gameTag,
                GameInfo.channelCode,
                "3");
        reporter.report(
                0,
                String.valueOf(totalFee),
                username,
                role,
                String.valueOf(gameMoney),
                "",
                outTradeNo,
                subject,
                9999,
                serverRule,
                "startPay",
                "",
                "",
                "-9999",
                "");
        // Labels mirror the start report above and add out_trade_no and subject for this order.
        Map<String, String> labelMaps = new HashMap<String, String>();
        labelMaps.put("result", "0");
        labelMaps.put("code", "9999");
        labelMaps.put("message", "startPay");
        labelMaps.put("total_fee", String.valueOf(totalFee));
        labelMaps.put("username", username);
        labelMaps.put("out_trade_no", outTradeNo);
        labelMaps.put("subject", subject);
        labelMaps.put("role", role);
        labelMaps.put("game_money", String.valueOf(gameMoney));
        labelMaps.put("originMessage", "");
        labelMaps.put("code", "9999");
        labelMaps.put("originCode", "-9999");
        labelMaps.put("order_sign", "order_sign");
        
        // Sent as the click event pay_btn, where payV2 uses the custom event pay.
        BaseSDKConnectManager.getInstance().reportClickEvent(true, "", "pay_btn", "", "1", labelMaps);
        // The check reads GameInfo.zoneRule, not the serverRule argument, so a non-empty
        // serverRule still gets 8001 when notifyZone has stored no rule.
        if (TextUtils.isEmpty(GameInfo.zoneRule)) {
            listener.onError(outTradeNo, new ObraTixError(8001,
                    ErrorMessages.getMessage(8001)));
            // The rejection is reported after onError has returned, with code 8001 and the label
            // not_notify_zone.
            reporter.report(
                    0,
                    String.valueOf(totalFee),
                    username,
                    role,
                    String.valueOf(gameMoney),
                    "",
                    outTradeNo,
                    subject,
                    8001,
                    serverRule,
                    "not_notify_zone",
                    "",
                    "",
                    "-9999",
                    "");
        } else {
            // Runs the network check and the blocking PendingResults.pay off the caller's thread;
            // the listener hears back from this thread.
            new Thread() {
                public void run() {
                    if (!SdkContext.sdkHelper.isConnectingToInternet(activity)) {
                        showNoNetworkDialog(new CallbackListener() {
                            @Override
                            public void onSuccess(Bundle result) {
                            }
                            
                            @Override
                            public void onFailed(ObraTixError sdkError) {
                                listener.onFailed(outTradeNo, sdkError);
                            }
                            
                            @Override
                            public void onError(ObraTixError sdkError) {
                                listener.onError(outTradeNo, sdkError);
                            }
                        });
                    } else {
                        // roleName, serverName, vipLevel and serverRule travel only on this call;
                        // productId is passed as an empty string.
                        String lastResult = new PendingResults(activity).pay(money, username, role, orderExtra, totalFee,
                                gameMoney, outTradeNo, subject, roleName, serverName, vipLevel, serverRule, "");
                        if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                            try {
                                JSONObject resultJson = new JSONObject(lastResult);
                                // On result 1 bs_trade_no is returned next to the game's
                                // outTradeNo; any other result passes the reply's own code and
                                // message to onFailed.
                                if (1 == resultJson.getInt("result")) {
                                    String bsTradeNo = resultJson.getString("bs_trade_no");
                                    listener.onSuccess(outTradeNo, bsTradeNo);
                                } else {
                                    listener.onFailed(outTradeNo, new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                }
                            } catch (JSONException e) {
                                
                                LogUtils.printExceptionStackTrace(e);
                                listener.onError(outTradeNo, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                            }
                        } else {
                            listener.onError(outTradeNo, new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                        }
                    }
                }
            }.start();
        }
    }
        
        /**
         * Asks PendingResults for an exit decision on a new thread and calls onExit only when the
         * reply's result is 0. Any other result, an empty reply or a parse error produces no
         * callback, so the caller may never hear back.
         */
        @Override
    public void exit(final ExitCallbackListener callback) {
        new Thread() {
            public void run() {
            	String lastResult = new PendingResults(activity)
                        .exit();
                if (!TextUtils.isEmpty(lastResult)) {
                	try {
                            JSONObject resultJson = new JSONObject(lastResult);
                            int result = resultJson.getInt("result");
                            // Here 0 means exit, unlike the other replies, where 1 means success.
                            if(result==0){
                               callback.onExit();
                            }
                        } catch (Exception e) {
                            LogUtils.printExceptionStackTrace(e);
                        }
            }}}.start();
    }
    /**
     * Reports the login state: on result 1 the Bundle holds result 1 and the reply's logined flag.
     * A missing logined field throws and becomes error 2001, and other results go to onFailed.
     */
    @Override
    public void isLogin(final CallbackListener callback) {
        new Thread() {
            public void run() {
                String lastResult = new PendingResults(activity)
                        .isLogin();
                if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(lastResult);
                        if (1 == resultJson.getInt("result")) {
                            Bundle result = new Bundle();
                            result.putInt("result", 1);
                            result.putBoolean("logined", resultJson.getBoolean("logined"));
                            callback.onSuccess(result);
                        } else {
                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                } else {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }
    /**
     * Copies the user fields into a Bundle with optString, so absent fields become empty strings
     * rather than errors. The reply's nickname is exposed under the key username.
     */
    @Override
    public void getUserInfo(final CallbackListener callback) {
        new Thread() {
            public void run() {
                String lastResult = new PendingResults(activity).getUserInfo();
                if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(lastResult);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("uid", resultJson.optString("uid"));
                            bundle.putString("username", resultJson.optString("nickname"));
                            bundle.putString("access_token", resultJson.optString("access_token"));
                            bundle.putString("expire_times", resultJson.optString("expire_times"));                          
                            bundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            bundle.putString("last_login_time", resultJson.optString("last_login_time"));
                            bundle.putString("s_avatar", resultJson.optString("s_avatar"));
                            bundle.putString("avatar", resultJson.optString("avatar"));
                            callback.onSuccess(bundle);
                        } else {
                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                } else {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }
    /**
     * Same reply handling as isLogin, returning the isRealNameAuth flag; getBoolean makes that
     * field mandatory on success.
     */
    @Override
    public void isRealNameAuth(final CallbackListener callback) {
        new Thread() {
            public void run() {
                String lastResult = new PendingResults(activity).isRealNameAuth();
                if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(lastResult);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putBoolean("isRealNameAuth", resultJson.getBoolean("isRealNameAuth"));
                            callback.onSuccess(bundle);
                        } else {
                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                } else {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }
    /**
     * Creates a role on a new thread for whichever login is active, the full account first, then
     * the tourist. The roleCreating flag lets only one creation run at a time: a call made while
     * another is in flight returns without doing anything, and no callback tells the caller.
     */
    @Override
    public void createRole(final String roleName, final String gameExt) {
        new Thread(){
            @Override
            public void run() {
                // Test and set happen under the instance monitor so two threads cannot both see
                // false; the field is also volatile for the unsynchronized reset in finally.
                synchronized (ObraTix.this) {
                if(roleCreating){
                 return;
                 }
                // The early return above sits outside the try, so a skipped call does not clear
                // the flag that the running call owns.
                roleCreating = true;
                }
        	 try {
        		 boolean touristLogined = SdkContext.sdkHelper.checkIsTouristLogined(activity);
                    if (SdkContext.sdkHelper.checkIsLogined(activity)) {
                        UserParcelable store = new AccountStore(activity).loadUser();
                        SdkContext.AuthManager.createRole(activity, GameInfo.gameTag, GameInfo.channelCode,
								String.valueOf(store.uid_long), store.access_token, roleName, gameExt);
					} else if (touristLogined) {
                        TouristUserParceable store = new TouristStore(activity).loadUser();
                        SdkContext.AuthManager.createRole(activity, GameInfo.gameTag, GameInfo.channelCode,
								String.valueOf(store.uid_long), store.access_token, roleName, gameExt);
					}
        	 }catch (ObraTixExceptionCode e) {
                            LogUtils.printExceptionStackTrace(e);
        	} finally {
                    // Cleared on every path of the attempt, including an ObraTixExceptionCode or
                    // no active login, so a later call can proceed.
                    roleCreating = false;
                }
            }
        }.start();
    }
    
    /**
     * Set once by initialize; getInstance returns null until then, and most static helpers use it
     * as an initialized check.
     */
    private static ObraTix instance;
    public static ObraTix getInstance() {
        return instance;
    }
    
    /**
     * Runs the one-time setup in order: the native library, GameInfo.appId, the context-based
     * inits, GameInfo.init with the SdkContext constants, tracking setup, environment init, the
     * main-thread handler, and finally an asynchronous config load. The init callback fires from
     * that load after the loading indicator is dismissed. isLandscape is accepted but not read
     * here.
     */
    private ObraTix(boolean isLandscape, Activity context, String uid, String appId,
                      String merchantCode, String channelId, final InitCallbackListener callbackListener,
                      ExitCallbackListener exitCallbackListener) {
        // Any Throwable from System.loadLibrary, including UnsatisfiedLinkError, is swallowed, so
        // construction goes on without the native library.
        try {
            System.loadLibrary("bsutils");
        } catch (Throwable e) {
            
        }
        GameInfo.appId = appId;
        
        FloatWindowManager.init(context);
        SdkContext.init(context);
        // Taken only after SdkContext.init has run; GameInfo.init below reads the SDK name,
        // versions and flag from it.
        IConstant constants = SdkContext.constants;
        EnvironmentInitializer.init();
        BuvidInitializer.init(context);
        UdidInitializer.init(context);
        
        // Assigned after the context-based inits; every later method reads this field.
        activity = context;
        mExitListener=exitCallbackListener;
        GameInfo.init(context, uid, appId, merchantCode, channelId, constants.getSDK_NAME(),
                constants.getSDK_Version(), constants.isBiliSDK(), constants.getVersion());
        // Tracking setup reads both flags from BaseSDKConnectManager and passes the device ids,
        // channel and uid; any Exception here is ignored so it does not stop initialization.
        try {
            boolean isTrackEnable = BaseSDKConnectManager.getInstance().getTrackConfig(context);
            boolean isFingerprintEnable = BaseSDKConnectManager.getInstance().getFingerprintConfig(context);
            BaseSDKConnectManager.getInstance().initTrack(isTrackEnable, context.getApplication(), DeviceIdProvider.getInstance(context).deviceId,
                    appId, GameInfo.sdkDeviceId, merchantCode, GameInfo.channelCode, uid, GameInfo.sdkType, GameInfo.trackExtra, isFingerprintEnable);
        } catch (Exception e) {
            
        }
        PendingResults helper = new PendingResults(activity);
        helper.initEnvironment();
        // Created before loadConfig so showNoNetworkDialog has a handler from the moment
        // initialize returns.
        mainHandler = new Handler(activity.getMainLooper());
        
        // Config load tagged initConfig. onFailed dismisses the loader and then calls onSuccess,
        // which dismisses again, so the game's init callback fires whether or not the config
        // loaded and cannot tell the two apart. callbackListener may be null.
        helper.loadConfig(new InitCallbackListener() {
            @Override
            public void onSuccess() {
                // Hides the loading indicator before the game hears back.
                LoadingHelper.dismiss(activity);
                if (callbackListener != null) {
                    callbackListener.onSuccess();
                }
            }
            
            @Override
            public void onFailed() {
                LoadingHelper.dismiss(activity);
                onSuccess();
            }
        }, "initConfig");
    }
    
    /**
     * Creates the singleton on the first call only; later calls ignore every argument, including
     * new callbacks, and return the existing instance. The application context is stored in
     * AppContextHolder before construction.
     */
    public static ObraTix initialize(boolean landscape, Activity activity, String uid,
                                       String appId, String merchantCode, String channelId,
                                       final InitCallbackListener callbackListener,
                                        ExitCallbackListener exitCallbackListener) {
        if (instance == null) {
            AppContextHolder.init(activity.getApplicationContext());
            instance = new ObraTix(landscape, activity, uid, appId, merchantCode, channelId,
                    callbackListener, exitCallbackListener);
        }
        return instance;
    }
    
    

    /**
     * Runs the login flow on a new thread and maps the reply. On result 1 it fills a Bundle,
     * starts tracking and the float window, submits data collection, then calls onSuccess. Result
     * -2 calls the exit listener and returns with no callback to the caller. Other results go to
     * onFailed; empty or bad replies go to onError 2001.
     */
    @Override
    public void login(final CallbackListener callback) {
        new Thread() {
            public void run() {
                String lastResult = new PendingResults(activity).login();
                if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(lastResult);
                        int result=resultJson.getInt("result");
                        if (1== result) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("uid", resultJson.optString("uid"));
                            bundle.putString("username", resultJson.optString("nickname"));
                            bundle.putString("nickname", resultJson.optString("nickname"));
                            bundle.putString("access_token", resultJson.optString("access_token"));
                            bundle.putString("expire_times", resultJson.optString("expire_times"));
                            bundle.putString("refresh_token", resultJson.optString("refresh_token"));
                            // Tracking and float-window start are each wrapped to swallow any
                            // Throwable, so their failures cannot block onSuccess.
                            try {
                                BaseSDKConnectManager.getInstance().trackLogin(resultJson.optString("uid"));
                            } catch (Throwable e) {
                                
                            }
                            try {
                                FloatWindowManager.invoke("init", activity, activity, resultJson.optString("access_token"),
                                        GameInfo.appId, resultJson.optString("uid"));
                            } catch (Throwable e) {
                                
                            }
                            // Submission is handed off before onSuccess; when data collection
                            // later asks for a forced exit, the exit listener from initialize is
                            // called if set.
                            submitDataParams(activity, resultJson.optString("uid"),new DataCollectCallback() {
                                @Override
                                public void onForceExit() {
                                if (mExitListener != null) {
                                    mExitListener.onExit();
                                    }
                                }
                            });
                            
                            callback.onSuccess(bundle);
                        }else if(result==-2){
                            if (mExitListener != null) {
                                 mExitListener.onExit();
                             }
                            return;
                        }else {
                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                } else {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }
    
    /**
     * Unlike login, this checks connectivity first and shows the no-network dialog, whose button
     * or cancel gives callback onError 2002. On result 1 the Bundle carries the whole raw reply
     * string under result, as a String rather than an int.
     */
    @Override
    public void register(final CallbackListener callback) {
        new Thread() {
            public void run() {
                if (!SdkContext.sdkHelper.isConnectingToInternet(activity)) {
                    showNoNetworkDialog(callback);
                } else {
                    String lastResult = new PendingResults(activity).register();
                    if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                        try {
                            JSONObject resultJson = new JSONObject(lastResult);
                            if (1 == resultJson.getInt("result")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("result", lastResult);
                                callback.onSuccess(bundle);
                            } else {
                                callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                            }
                        } catch (JSONException e) {
                            LogUtils.printExceptionStackTrace(e);
                            callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                        }
                    } else {
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                }
            }
        }.start();
    }
      
      /**
       * Forwards the host Activity's start to DataCollectManager once initialize has run; any
       * Throwable is dropped.
       */
      public void start(Activity activity) {
          if (instance != null) {
              try {
                  DataCollectManager.getInstance().start(activity);
              } catch (Throwable e) {}
          }
      }

        
        /**
         * Counterpart of start, forwarding stop to DataCollectManager under the same instance
         * check.
         */
        public void stop(Activity activity) {
            if (instance != null) {
                try {
                    DataCollectManager.getInstance().stop(activity);
                } catch (Throwable e) {}
            }
        }
        
    /**
     * On result 1 the Bundle carries result 1 and a fixed tips text; other outcomes follow the
     * shared pattern.
     */
    @Override
    public void logout(final CallbackListener callback) {
        new Thread() {
            public void run() {
                String lastResult = new PendingResults(activity).logout();
                
                if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                    try {
                        JSONObject resultJson = new JSONObject(lastResult);
                        if (1 == resultJson.getInt("result")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", 1);
                            bundle.putString("tips", "注销成功");
                            callback.onSuccess(bundle);
                        } else {
                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                        }
                    } catch (JSONException e) {
                        LogUtils.printExceptionStackTrace(e);
                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                    }
                } else {
                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                }
            }
        }.start();
    }
        
        /**
         * True while a createRole attempt runs; volatile because it is set under a lock but
         * cleared outside it.
         */
        volatile boolean roleCreating;
    @Override
    public void setAccountListener(AccountCallBackListener listener) {
        mAccountCallBack = listener;
    }
    
    /**
     * Shows agreement type 1 and differs from showAgreementWithPrivacy only in that argument;
     * success returns just result 1.
     */
    public void showAgreementWithLicence(final CallbackListener callback) {
            new Thread() {
                public void run() {
                        String lastResult = new PendingResults(activity).showAgreement(1);
                        if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                                try {
                                        JSONObject resultJson = new JSONObject(lastResult);
                                        if (1 == resultJson.getInt("result")) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("result", 1);
                                                callback.onSuccess(bundle);
                                        } else {
                                                callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                        }
                                } catch (JSONException e) {
                                        LogUtils.printExceptionStackTrace(e);
                                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                                }
                        } else {
                                callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                        }
                }
            }.start();
    }
    
    /**
     * Type 2 variant of showAgreementWithLicence with identical reply handling.
     */
    public void showAgreementWithPrivacy(final CallbackListener callback) {
            new Thread() {
                public void run() {
                        String lastResult = new PendingResults(activity).showAgreement(2);
                        if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                                try {
                                        JSONObject resultJson = new JSONObject(lastResult);
                                        if (1 == resultJson.getInt("result")) {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("result", 1);
                                                callback.onSuccess(bundle);
                                        } else {
                                                callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                        }
                                } catch (JSONException e) {
                                        LogUtils.printExceptionStackTrace(e);
                                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                                }
                        } else {
                                callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                        }
                }
            }.start();
    }

        /**
         * Success means the reply has a result key, as in getFreeUrl. Its value is copied with
         * optString, so a numeric result such as 1 arrives as the text 1.
         */
        public void getOrderResume(final String orderId,final String ext,final  CallbackListener callback) {
                new Thread() {
                    public void run() {
                            String lastResult = new PendingResults(activity).getOrderResume(activity, orderId, ext);
                            if (lastResult != null && !lastResult.equalsIgnoreCase("")) {
                                    try {
                                            JSONObject resultJson = new JSONObject(lastResult);
                                            if (resultJson.has("result")) {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("result", resultJson.optString("result"));
                                                    callback.onSuccess(bundle);
                                            } else {
                                                    callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                            }
                                    } catch (JSONException e) {
                                            LogUtils.printExceptionStackTrace(e);
                                            callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                                    }
                            } else {
                                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                            }
                    }
                }.start();
        }
        
        /**
         * Requests captcha type 1 and on result 1 copies the captcha fields with optString, so any
         * absent one is an empty string; captcha_json is passed on as a string.
         */
        public void showGeetestView(final CallbackListener callback) {
                new Thread() {
                    public void run() {
                            String lastResult = new PendingResults(activity).showCaptcha(1);
                            if (lastResult != null && !lastResult.equalsIgnoreCase("")) {            
                                    try {
                                            JSONObject resultJson = new JSONObject(lastResult); 
                                            if (1 == resultJson.getInt("result")) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("result", 1);
                                            bundle.putString("captcha_type", resultJson.optString("captcha_type"));
                                            bundle.putString("image_token", resultJson.optString("image_token"));
                                            bundle.putString("captcha_code", resultJson.optString("captcha_code"));
                                            bundle.putString("challenge", resultJson.optString("challenge"));
                                            bundle.putString("validate", resultJson.optString("validate"));
                                            bundle.putString("seccode", resultJson.optString("seccode"));
                                            bundle.putString("gt_user_id", resultJson.optString("gt_user_id"));
                                            bundle.putString("captcha_json", resultJson.optString("captcha_json"));
                                            
                                            callback.onSuccess(bundle);
                                    } else {
                                            callback.onFailed(new ObraTixError(resultJson.getInt("error_code"), resultJson.getString("error_msg")));
                                    }
                                    } catch (JSONException e) {
                                        LogUtils.printExceptionStackTrace(e);
                                        callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                                    }
                            } else {
                                    callback.onError(new ObraTixError(2001, ErrorMessages.getMessage(2001)));
                            }
                    }
                }.start();
        }

	/**
	 * Returns the Activity passed to initialize, not the current foreground one.
	 */
	public Activity getContext() {
		return activity;
	}

        /**
         * Sends params to url through a LoadReporter on a new thread; any Throwable is logged and
         * the caller is not told.
         */
        public void reportLog(final String url, final Map<String, Object> params) {
                new Thread() {
                    public void run() {
                            try {
                                    new LoadReporter(activity, "").sendLog(url, params);
                            } catch (Throwable e) {
                                    LogUtils.printThrowableStackTrace(e);
                            }
                    }
                }.start();
        }
        
        /**
         * Reads the version from SdkContext.constants, which the constructor prepares through
         * SdkContext.init.
         */
        public String sdkVersion() {
            return SdkContext.constants.getSDK_Version();
        }
        
        /**
         * Reads distributor.txt through GameInfo.readConfigFile and falls back to 1 when that is
         * null or empty; static, so it works before initialize.
         */
        public static String getChannelId(Activity context) {
            String channelId = GameInfo.readConfigFile(context, "distributor.txt");
            if (TextUtils.isEmpty(channelId)) {
                channelId = "1";
            }
            return channelId;
        }
        
        
        /**
         * Posts an alert to the main thread, so worker threads can call it. Both the button and a
         * cancel report onError 2002, and onSuccess and onFailed are never called from here. It
         * needs mainHandler, which exists only once the constructor has run.
         */
        protected void showNoNetworkDialog(final CallbackListener callback) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    builder.setTitle("提示");
                    builder.setMessage("网络未连接，请先连接到互联网");
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onError(new ObraTixError(2002, ErrorMessages.getMessage(2002)));
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.onError(new ObraTixError(2002, ErrorMessages.getMessage(2002)));
                        }
                    });
                    builder.show();
                }
            };
            // Posting returns at once, so the calling worker thread ends while the dialog is still
            // shown.
            mainHandler.post(runnable);
        }
        
        /**
         * Registers the float window with the given context; unlike the other float helpers it
         * does not check for an instance, so it can run before initialize.
         */
        public static void initFloat (Context context) {
            try {
                FloatWindowManager.invoke("register",context,context);
            }catch(Throwable ex){
                
            }
            
        }
        /**
         * Passes the hide command to FloatWindowManager.invoke only after initialize, swallowing
         * any Throwable, as the show, destroy and logout helpers do.
         */
        public static void floatHide(Activity context) {
            if(instance !=null){
                try{
                    FloatWindowManager.invoke("hide",context,context);
                }catch(Throwable ex){
                    
                }
            }
        }
        
        /**
         * Same guard and error handling as floatHide, with the show command.
         */
        public static void floatShow(Activity context) {
        	if(instance != null){
                try{
                    FloatWindowManager.invoke("show",context,context);
                }catch(Throwable ex){
                    
                }
            }
        }
        
        /**
         * The version command passes the context once, where the other commands pass it twice.
         */
        public static void floatVersion(Activity context) {  
        	if(instance != null){
                try{
                    FloatWindowManager.invoke("version",context);
                }catch(Throwable ex){
                    
                }
            }
        }
        
        /**
         * Same guard and error handling as floatHide, with the destroy command.
         */
        public static void floatDestroy(Activity context) {
        	 if(instance != null){
                 try{
                     FloatWindowManager.invoke("destroy",context,context);
                 }catch(Throwable ex){
                     
                 }
             }
        }
        /**
         * Same guard and error handling as floatHide, with the logout command.
         */
        public static void floatLogout(Activity context) {
            if(instance != null){
                try{
                    FloatWindowManager.invoke("logout",context,context);
                }catch(Throwable ex){
                    
                }
            }
        }
        
        /**
         * Forwards the app-offline signal to DataCollectManager once initialize has run, dropping
         * any Throwable.
         */
        public static void appOffline(Activity context){
            if(instance !=null){
                try{
                    DataCollectManager.getInstance().appOffline(context);
                }catch(Throwable ex){
                }
            }
        }
        
        /**
         * Online counterpart of appOffline under the same guard.
         */
        public static void appOnline(Activity context){
            if(instance !=null){
                try{
                    DataCollectManager.getInstance().appOnline(context);
                }catch(Throwable ex){
                }
            }
        }
        
        /**
         * Forwards app destruction to DataCollectManager under the same guard; the singleton
         * itself is kept.
         */
        public static void appDestroy(Activity context){
            if(instance !=null){
                try{
                    DataCollectManager.getInstance().appDestroy(context);
                }catch(Throwable ex){
                }
            }
        }

}
