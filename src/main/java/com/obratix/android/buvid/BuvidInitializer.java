package com.obratix.android.buvid;

import android.content.Context;

/**
 * Makes the device id at start, so later reads need no disk work.
 */
public class BuvidInitializer {
    /**
     * Only creates the provider. On the first run the id is computed and stored here.
     */
    public static void init(Context context) {
        DeviceIdProvider.getInstance(context);
    }
}
