/*
 * Wraps the config JSON and reads each setting with opt calls, so a missing key gives an empty
 * string or zero instead of throwing.
 */
package com.obratix.android.model;

import org.json.JSONObject;

/**
 * The server's config for the SDK.
 */
public class ConfigModel {
    private final JSONObject json;

    public ConfigModel(JSONObject json) {
        this.json = json;
    }

    public String getAgreementUrl() {
        return json.optString("agreement_url");
    }

    public boolean isAgreementCloseEnabled() {
        // Only the value 1 enables closing; a missing key or any other number disables it.
        return json.optInt("agreement_close") == 1;
    }

    public String getCaptchaUrl() {
        return json.optString("captcha_url");
    }

    public String getCaptchaParam() {
        return json.optString("captcha_param");
    }

    public String getGameTag() {
        return json.optString("game_tag");
    }

    public String getDataCollectKey() {
        return json.optString("data_collect_key");
    }
}
