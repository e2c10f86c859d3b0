/*
 * Holds a user's fields, fills them from JSON with merge and writes them out with toJson. The
 * stores save toJson's output and read it back by merging into a fresh instance.
 */
package com.obratix.android.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in user as the server describes it; kept by the stores as its JSON.
 */
public class UserParcelable {
    public long uid_long;
    public String nickname;
    public String access_token;
    public String refresh_token;
    public long expire_times;
    public String avatar;
    public String s_avatar;
    public long last_login_time;
    public boolean realname_verified;

    /**
     * Takes the fields a server reply or a stored JSON carries; the others keep their values.
     */
    public UserParcelable merge(JSONObject json) {
        // optLong also parses numeric strings, so a uid that toJson wrote as "42" reads back as
        // 42; a missing key keeps the current value.
        uid_long = json.optLong("uid", uid_long);
        nickname = json.optString("nickname", nickname);
        access_token = json.optString("access_token", access_token);
        refresh_token = json.optString("refresh_token", refresh_token);
        expire_times = json.optLong("expire_times", expire_times);
        avatar = json.optString("avatar", avatar);
        s_avatar = json.optString("s_avatar", s_avatar);
        last_login_time = json.optLong("last_login_time", last_login_time);
        realname_verified = json.optBoolean("realname_verified", realname_verified);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", String.valueOf(uid_long));
            // A null field is left out, because put with a null value removes the key, so a later
            // merge keeps the target's own value.
            json.put("nickname", nickname);
            json.put("access_token", access_token);
            json.put("refresh_token", refresh_token);
            json.put("expire_times", String.valueOf(expire_times));
            json.put("avatar", avatar);
            json.put("s_avatar", s_avatar);
            json.put("last_login_time", String.valueOf(last_login_time));
            json.put("realname_verified", realname_verified);
        } catch (JSONException e) {
            // keys are never null
        }
        return json;
    }
}
