package com.obratix.android.utils;

import android.content.Context;

/**
 * Holds the application context for the parts of the SDK that are not handed one.
 */
public class AppContextHolder {
    private static Context appContext;

    public static void init(Context context) {
        // Falls back to context itself when it has no application context; get() gives null before
        // init.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context get() {
        return appContext;
    }
}
