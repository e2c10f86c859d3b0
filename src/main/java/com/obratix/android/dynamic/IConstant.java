/*
 * The SDK's reported name, version string, version number and build flag.
 */
package com.obratix.android.dynamic;

public interface IConstant {
    String getSDK_NAME();

    String getSDK_Version();

    boolean isBiliSDK();

    int getVersion();
}
