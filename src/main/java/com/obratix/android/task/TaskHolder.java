package com.obratix.android.task;

import com.obratix.android.api.TouristUserInfoFetcher;
import com.obratix.android.api.UserInfoFetcher;

/**
 * The background refreshes of the cached user; a new login stops the previous ones.
 */
public class TaskHolder {
    public static UserInfoFetcher userInfoFetcher;
    public static TouristUserInfoFetcher touristInfoFetcher;

    /**
     * Interrupts and forgets both fetchers; synchronized so two logins cannot interrupt and null
     * the same field at once.
     */
    public static synchronized void reset() {
        if (userInfoFetcher != null) {
            userInfoFetcher.interrupt();
            userInfoFetcher = null;
        }
        if (touristInfoFetcher != null) {
            touristInfoFetcher.interrupt();
            touristInfoFetcher = null;
        }
    }
}
