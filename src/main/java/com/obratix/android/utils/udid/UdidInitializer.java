package com.obratix.android.utils.udid;

import android.content.Context;
import android.provider.Settings;

import com.obratix.android.model.GameInfo;
import com.obratix.android.utils.DeviceSerialUtils;
import com.obratix.android.utils.SystemPropReader;

import java.io.File;

/**
 * Builds the SDK device id from the serial, the Android id, the IMEI property and the Wi-Fi MAC,
 * joined by "|"; a device that gives none of them ends with "|||", the empty marker.
 */
public class UdidInitializer {
    /**
     * Overwrites GameInfo.sdkDeviceId on every call. A missing part becomes an empty field, so
     * there are always four fields.
     */
    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The order is fixed: serial, Android id, IMEI property, wlan0 MAC. For example, only an
        // Android id "a1" gives "|a1||".
        GameInfo.sdkDeviceId = orEmpty(DeviceSerialUtils.getSerial()) + "|" + orEmpty(androidId) + "|"
                + orEmpty(SystemPropReader.getProperty("persist.radio.device.imei")) + "|"
                + orEmpty(SystemPropReader.readFile(new File("/sys/class/net/wlan0/address")));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
