/*
 * Runs the same background user refresh as its parent, but store() is overridden so the merged
 * user is saved to the tourist store.
 */
package com.obratix.android.api;

import android.content.Context;

import com.obratix.android.model.AccountStore;
import com.obratix.android.model.TouristStore;
import com.obratix.android.model.TouristUserParceable;

public class TouristUserInfoFetcher extends UserInfoFetcher {
    public TouristUserInfoFetcher(Context context, TouristUserParceable user) {
        super(context, user);
    }

    @Override
    protected AccountStore store() {
        return new TouristStore(context);
    }
}
