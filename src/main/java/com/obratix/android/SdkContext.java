/*
 * Static fields hold the constants, helper and server client that other code reads directly; they
 * stay null until init runs.
 */
package com.obratix.android;

import android.content.Context;

import com.obratix.android.auth.AuthManager;
import com.obratix.android.dynamic.IConstant;
import com.obratix.android.dynamic.SdkConstant;

/**
 * The SDK's shared parts, made once by init.
 */
public class SdkContext {
    public static IConstant constants;
    public static SdkHelper sdkHelper;
    public static AuthManager AuthManager;

    public static void init(Context context) {
        // Only constants is checked: once it is set, later calls change nothing.
        if (constants == null) {
            constants = new SdkConstant();
            sdkHelper = new SdkHelper();
            AuthManager = new AuthManager();
        }
    }
}
