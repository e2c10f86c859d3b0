/*
 * A single instance holds the base URL and the last config. The config starts as one built from an
 * empty JSON object, until setConfig replaces it.
 */
package com.obratix.android.api;

import com.obratix.android.model.ConfigModel;

import org.json.JSONObject;

/**
 * Where the SDK's server is, and the config it last gave.
 */
public class ApiConfig {
    private static final ApiConfig instance = new ApiConfig();
    private String baseUrl;
    private ConfigModel config = new ConfigModel(new JSONObject());

    public static ApiConfig getInstance() {
        return instance;
    }

    /**
     * Unix time in whole seconds.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Adds a trailing slash so paths can be appended directly: "host/api" becomes "host/api/",
        // and "host/api/" stays as it is.
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public ConfigModel getConfig() {
        return config;
    }

    public void setConfig(ConfigModel config) {
        this.config = config;
    }

    public String getAgreementUrl() {
        return config.getAgreementUrl();
    }

    public boolean isAgreementCloseEnabled() {
        return config.isAgreementCloseEnabled();
    }
}
