package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.auth.AuthManager;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.UserParcelable;

/**
 * Refreshes the cached user from the server in the background; a failure keeps the cache.
 */
public class UserInfoFetcher extends Thread {
    protected final Context context;
    private final UserParcelable user;

    public UserInfoFetcher(Context context, UserParcelable user) {
        this.context = context;
        this.user = user;
    }

    protected AccountStore store() {
        return new AccountStore(context);
    }

    @Override
    public void run() {
        // With no user there is nothing to refresh.
        if (user == null) {
            return;
        }
        try {
            // Merges into the given object itself, so the caller's user changes even when the save
            // is skipped.
            user.merge(AuthManager.getUserInfo(user.access_token));
            // An interrupted fetch leaves the stored cache as it was.
            if (!isInterrupted()) {
                store().saveCache(user);
            }
        } catch (Exception e) {
            // offline: the cache stays as it is
        }
    }
}
