/*
 * Each check reads state at the moment it is called. The login checks load the account or tourist
 * session anew from its store, and the network check asks the connectivity service through
 * LoadReporter.
 */
package com.obratix.android;

import android.app.Activity;
import android.text.TextUtils;

import com.obratix.android.api.LoadReporter;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.TouristStore;
import com.obratix.android.model.UserParcelable;

/**
 * Checks the SDK makes before a request: who is signed in, and whether there is a network.
 */
public class SdkHelper {
    public boolean checkIsLogined(Activity activity) {
        return hasSession(new AccountStore(activity).loadUser());
    }

    public boolean checkIsTouristLogined(Activity activity) {
        return hasSession(new TouristStore(activity).loadUser());
    }

    public boolean isConnectingToInternet(Activity activity) {
        return !"none".equals(LoadReporter.getNetworkType(activity));
    }

    /**
     * A session counts only with a uid of at least 1 and a non-empty access token, so a null user
     * or a uid of 0 gives false.
     */
    private static boolean hasSession(UserParcelable user) {
        return user != null && user.uid_long >= 1L && !TextUtils.isEmpty(user.access_token);
    }
}
