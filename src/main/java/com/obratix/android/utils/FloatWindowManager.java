/*
 * Creates the module object once, by reflection, and calls its public methods by name and argument
 * count.
 */
package com.obratix.android.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Calls the float window module by method name, so the SDK runs without it when a game leaves
 * it out.
 */
public class FloatWindowManager {
    private static final String MODULE_CLASS = "com.obratix.floatwindow.FloatModule";
    private static Object module;

    public static synchronized void init(Context context) {
        if (module != null) {
            return;
        }
        try {
            // Any Throwable, such as a missing class, is logged and module stays null, so a later
            // init tries again.
            module = Class.forName(MODULE_CLASS).getConstructor().newInstance();
        } catch (Throwable t) {
            LogUtils.printThrowableStackTrace(t);
        }
    }

    public static Object invoke(String name, Object... args) throws Exception {
        if (module == null) {
            // init never reads its context, so passing null is enough here.
            init(null);
        }
        for (Method method : module.getClass().getMethods()) {
            // The first public method with this name and number of arguments is called; parameter
            // types are not compared, and when none matches NoSuchMethodException is thrown.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(module, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
