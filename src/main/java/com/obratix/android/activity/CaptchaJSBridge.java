/*
 * Receives captcha outcomes from JavaScript in a WebView and hands them back to the app.
 * finishWithResult parses the JSON reply into a CaptchModel, and sendResult delivers it.
 * goBackWithResult reports a cancel. makeToast shows a message on the UI thread.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.ConfigModel;

import org.json.JSONObject;

public class CaptchaJSBridge {

    /**
     * Result code given to setResult. The receiving activity reads the status, raw JSON and model
     * from the extras keyed by TYPE_JS, TYPE_JSON and CAPTCH_MODEL.
     */
    public static final int JSBRIDGE_FINISH = 3002;
    public static final String CAPTCH_MODEL = "capthc_model";
    public static final String TYPE_JS = "type_js";
    public static final String TYPE_JSON = "type_json";
    private final String tag = "CaptchaJSBridge";
    private Activity activity;
    private int mode;
    private ConfigModel config;
    private String scene;
    private OnBackListener backListener;

    public interface OnBackListener {
        void onClick(CaptchModel captchModel, String json);
    }

    public CaptchaJSBridge(Activity activity, int mode, ConfigModel config, String scene, OnBackListener onBackListener) {
        this.activity = activity;
        this.mode = mode;
        this.config = config;
        this.scene = scene;
        backListener = onBackListener;
    }

    /**
     * @param activity 上下文
     * @param json     原始返回数据
     */
    private void sendResult(Activity activity, String status, CaptchModel captchModel, String json) {
        // In the CAPTCHA_PUBLIC scene the listener gets the result and the activity stays open. In
        // every other scene the result is returned through setResult and the activity finishes.
        if (TextUtils.equals(CaptchaWebActivity.CAPTCHA_PUBLIC, scene)) {
            backListener.onClick(captchModel, json);
        } else {
            Intent intent = new Intent();
            intent.putExtra(TYPE_JS, status);
            intent.putExtra(TYPE_JSON, json);
            intent.putExtra(CAPTCH_MODEL, captchModel);
            activity.setResult(JSBRIDGE_FINISH, intent);
            activity.finish();
        }
    }

    /**
     * @param params 相关数据json
     */
    @JavascriptInterface
    public void finishWithResult(String params) {
        // An empty reply or a bare "{}" counts as a cancel: status "-1" with no model.
        if (TextUtils.isEmpty(params)) {
            sendResult(activity, "-1", null, params);
            return;
        }

        if (TextUtils.equals(params, "{}")) {
            sendResult(activity, "-1", null, params);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            // optInt yields 0 for a missing key. A reply without "status" therefore takes the
            // status-0 branch, and one without "captcha_type" gets type "0" with all fields left
            // empty.
            int status = jsonObject.optInt("status");
            int captchaType = jsonObject.optInt("captcha_type");
            String type = captchaType + "";
            String token = "";
            String captcha = "";

            String challenge = "";
            String validate = "";
            String seccode = "";
            String userID = "";

            // Type 1 fills the challenge, validate, seccode and userid fields, and type 2 fills
            // token and captcha. Any other type keeps every field as an empty string.
            if (1 == captchaType) {
                challenge = jsonObject.optString("challenge");
                validate = jsonObject.optString("validate");
                seccode = jsonObject.optString("seccode");
                userID = jsonObject.optString("userid");

            } else if (2 == captchaType) {
                token = jsonObject.optString("token");
                captcha = jsonObject.optString("captcha");
            }

            CaptchModel captchModel = new CaptchModel(type, token, captcha, challenge, validate, seccode, userID,
                    config != null ? config.getCaptchaParam() : "");
            // Only status 1 sends the model. A status such as 2 matches neither branch, so no
            // result is sent.
            if (status == 0) {
                sendResult(activity, "0", null, params);
                return;
            } else if (1 == status) {
                sendResult(activity, "1", captchModel, params);
            }
        } catch (Throwable throwable) {
            // Invalid JSON is reported as status "0" with the raw text and no model.
            sendResult(activity, "0", null, params);
        }
    }


    @JavascriptInterface
    public void goBackWithResult(String params) {
        // The params are ignored, and the cancel is sent with an empty JSON string.
        sendResult(activity, "-1", null, "");

    }

    @JavascriptInterface
    public void makeToast(final String message) {
        // JavascriptInterface methods are called off the main thread, so the Toast is posted to
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
