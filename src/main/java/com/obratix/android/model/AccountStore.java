/*
 * Keeps a user as JSON under two keys of a private preferences file. Login and the session calls
 * use the session key, while the cache key outlives logout.
 */
package com.obratix.android.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * The signed-in account: its session, and the last user cached for offline login.
 */
public class AccountStore {
    protected static final String SESSION = "session";
    protected static final String CACHE = "cache";
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        this(context, "obratix_account");
    }

    protected AccountStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public UserParcelable loadUser() {
        return read(SESSION, new UserParcelable());
    }

    public UserParcelable readCache() {
        return read(CACHE, new UserParcelable());
    }

    public void save(UserParcelable user) {
        String json = user.toJson().toString();
        // Both keys are written, and commit writes synchronously before returning.
        prefs.edit().putString(SESSION, json).putString(CACHE, json).commit();
    }

    public void saveCache(UserParcelable user) {
        prefs.edit().putString(CACHE, user.toJson().toString()).commit();
    }

    public void clear() {
        // Only the session is removed, so readCache still returns the last user after clear.
        prefs.edit().remove(SESSION).commit();
    }

    /**
     * Gives null when the key is missing or its JSON does not parse; filling the passed instance
     * lets TouristStore get its own type back.
     */
    protected <T extends UserParcelable> T read(String key, T user) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            user.merge(new JSONObject(json));
            return user;
        } catch (Exception e) {
            return null;
        }
    }
}
