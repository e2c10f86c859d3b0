/*
 * Reuses the account store's keys in a separate preferences file and returns tourist users, so
 * login tells the two sessions apart by store type.
 */
package com.obratix.android.model;

import android.content.Context;

/**
 * The tourist session, stored apart from the account's.
 */
public class TouristStore extends AccountStore {
    public TouristStore(Context context) {
        super(context, "obratix_tourist");
    }

    @Override
    public TouristUserParceable loadUser() {
        return read(SESSION, new TouristUserParceable());
    }

    @Override
    public TouristUserParceable readCache() {
        return read(CACHE, new TouristUserParceable());
    }
}
