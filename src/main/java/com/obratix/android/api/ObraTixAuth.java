/*
 * Wraps a signed-in user so it can cross a Parcel: writing stores the user as one JSON string, and
 * reading merges that string into a new UserParcelable.
 */
package com.obratix.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;

import org.json.JSONObject;

/**
 * The outcome of a login: the user it signed in, from the server or from the cache.
 */
public class ObraTixAuth implements Parcelable {
    public final UserParcelable user;

    public ObraTixAuth(UserParcelable user) {
        this.user = user;
    }

    /**
     * Both factories only wrap the user they are given; a tourist user stays the same object with
     * its own type.
     */
    public static ObraTixAuth mergeMyUserinfoCache(UserParcelable user) {
        return new ObraTixAuth(user);
    }

    public static ObraTixAuth mergeTouristUserinfoCacheWithUser(TouristUserParceable user) {
        return new ObraTixAuth(user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // It is read back as a plain UserParcelable, so a tourist subtype does not survive the
        // Parcel.
        dest.writeString(user.toJson().toString());
    }

    public static final Creator<ObraTixAuth> CREATOR = new Creator<ObraTixAuth>() {
        @Override
        public ObraTixAuth createFromParcel(Parcel source) {
            try {
                return new ObraTixAuth(new UserParcelable().merge(new JSONObject(source.readString())));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public ObraTixAuth[] newArray(int size) {
            return new ObraTixAuth[size];
        }
    };
}
