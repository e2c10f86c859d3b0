package com.obratix.android.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The game's settings and the SDK's state that every part reads: set by initialize, notifyZone
 * and the server config.
 */
public class GameInfo {
    /**
     * Static, so every part of the SDK reads one shared copy, and a second init overwrites the
     * first.
     */
    public static String uid;
    public static String appId;
    // what ObraTix calls appId
    public static String gameId;
    public static String merchantId;
    public static String channelId;
    public static String channelCode;
    public static String sdkName;
    public static String sdkVersion;
    public static String sdkType;
    public static boolean isBiliSDK;
    public static int version;
    // "|||" marks an empty one
    public static String sdkDeviceId;
    public static String trackExtra = "";
    // from the server config
    public static String gameTag;
    public static String dataCollectKey;
    // from notifyZone
    public static String serverId;
    public static String zoneId;
    public static String zoneRule;
    public static String zoneExtend;

    public static void init(Context context, String uid, String appId, String merchantCode, String channelId,
                            String sdkName, String sdkVersion, boolean isBiliSDK, int version) {
        GameInfo.uid = uid;
        GameInfo.appId = appId;
        // Set to the same value here; a later write to one name does not change the other.
        GameInfo.gameId = appId;
        GameInfo.merchantId = merchantCode;
        GameInfo.channelId = channelId;
        GameInfo.channelCode = channelId;
        GameInfo.sdkName = sdkName;
        GameInfo.sdkVersion = sdkVersion;
        GameInfo.isBiliSDK = isBiliSDK;
        GameInfo.version = version;
        GameInfo.sdkType = isBiliSDK ? "1" : "2";
    }

    /**
     * The trimmed text of an assets file, or null when it is missing.
     */
    public static String readConfigFile(Context context, String name) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops "\r\n" or "\n", and trim removes the last '\n' and any outer
                // spaces: " abc\r\n" gives "abc".
                text.append(line).append('\n');
            }
        } catch (Exception e) {
            return null;
        }
        return text.toString().trim();
    }
}
