package com.obratix.android.utils;

import android.text.TextUtils;

import com.obratix.android.api.ApiConfig;
import com.obratix.android.model.GameInfo;

/**
 * Points the SDK at its server: the base URL is the setting in the assets file SERVER_SETTING.
 */
public class EnvironmentInitializer {
    public static final String SERVER_SETTING = "obratix_server.txt";

    public static void init() {
        String baseUrl = GameInfo.readConfigFile(AppContextHolder.get(), SERVER_SETTING);
        // A missing, unreadable or blank file keeps the base URL ApiConfig already has;
        // AppContextHolder must be set first.
        if (!TextUtils.isEmpty(baseUrl)) {
            ApiConfig.getInstance().setBaseUrl(baseUrl);
        }
    }
}
