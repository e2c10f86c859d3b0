/*
 * The first getInstance builds the only instance from the application context. Its constructor
 * reads the stored id and, if that is empty, takes the first non-empty source, hashes it with MD5
 * and saves the result.
 */
package com.obratix.android.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.obratix.android.utils.DeviceSerialUtils;

import java.security.MessageDigest;
import java.util.UUID;

/**
 * The device id: made once from the serial (else the Android id, else a random id) and kept, so
 * it stays the same across starts.
 */
public class DeviceIdProvider {
    private static DeviceIdProvider instance;
    public final String deviceId;

    private DeviceIdProvider(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("obratix_buvid", Context.MODE_PRIVATE);
        String stored = prefs.getString("buvid", null);
        if (TextUtils.isEmpty(stored)) {
            String source = DeviceSerialUtils.getSerial();
            if (TextUtils.isEmpty(source)) {
                source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(source)) {
                source = UUID.randomUUID().toString();
            }
            stored = md5(source);
            // commit writes before the constructor returns; if the write fails, the id is still
            // used now, and the next start derives it again.
            prefs.edit().putString("buvid", stored).commit();
        }
        deviceId = stored;
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the singleton does not keep an Activity alive.
            instance = new DeviceIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x pads each byte to two digits, so 0x0a gives "0a" and the 16-byte digest
                // always becomes 32 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
