/*
 * Opens the captcha page and turns its outcome into the JSON string that answer sends back. Only
 * the public scene marks the request as waiting. In any other scene, answer and the failure posted
 * on destroy send nothing, and the screen just finishes.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.obratix.android.ErrorMessages;
import com.obratix.android.api.ApiConfig;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.ConfigModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The captcha page of the loaded config in a WebView, with CaptchaJSBridge as its JS object. In
 * the public scene the bridge's back listener answers the waiting request: the passed captcha's
 * fields, or a failure when the check failed or the player went back.
 */
public class CaptchaWebActivity extends BaseActivity {
    public static final String CAPTCHA_PUBLIC = "public";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scene = getIntent().getStringExtra("scene");
        if (CAPTCHA_PUBLIC.equals(scene)) {
            awaitAnswer();
        }
        ConfigModel config = ApiConfig.getInstance().getConfig();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches the bridge through the JS object "BiliJsObject"; mode is 0 when the
        // intent has no "mode" extra.
        webView.addJavascriptInterface(new CaptchaJSBridge(this, getIntent().getIntExtra("mode", 0), config, scene,
                new CaptchaJSBridge.OnBackListener() {
                    @Override
                    public void onClick(CaptchModel captchModel, String json) {
                        // A null model means the check did not pass, so it becomes code 2005, the
                        // same failure as a JSON error.
                        answer(captchModel == null ? failed() : toResult(captchModel, json));
                    }
                }), "BiliJsObject");
        setContentView(webView);
        String url = config.getCaptchaUrl();
        if (!TextUtils.isEmpty(config.getCaptchaParam())) {
            // The param is joined with & if the URL already has a query: ".../captcha?x=1" plus
            // "y=2" gives ".../captcha?x=1&y=2", and ".../captcha" gives ".../captcha?y=2".
            url += (url.contains("?") ? "&" : "?") + config.getCaptchaParam();
        }
        webView.loadUrl(url);
    }

    /**
     * Copies every captcha field and the page's raw JSON string into one success result. If
     * building the object throws, it falls back to the same 2005 failure.
     */
    private static String toResult(CaptchModel captchModel, String json) {
        try {
            return PendingResults.success(new JSONObject()
                    .put("captcha_type", captchModel.captcha_type)
                    .put("image_token", captchModel.image_token)
                    .put("captcha_code", captchModel.captcha_code)
                    .put("challenge", captchModel.challenge)
                    .put("validate", captchModel.validate)
                    .put("seccode", captchModel.seccode)
                    .put("gt_user_id", captchModel.gt_user_id)
                    .put("captcha_json", json)).toString();
        } catch (JSONException e) {
            return failed();
        }
    }

    private static String failed() {
        return PendingResults.failure(2005, ErrorMessages.getMessage(2005)).toString();
    }
}
