package com.obratix.android.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no generated R class of its own.
 */
public class ResourceUtils {
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Looked up in the app's own package; a name that does not exist gives 0, not an
        // exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
