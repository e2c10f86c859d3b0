package com.obratix.android.dynamic;

/**
 * The name and version this build of the SDK reports.
 */
public class SdkConstant implements IConstant {
    @Override
    public String getSDK_NAME() {
        return "ObraTix";
    }

    @Override
    public String getSDK_Version() {
        return "1.0.0";
    }

    @Override
    public boolean isBiliSDK() {
        // With this false, GameInfo.init sets sdkType to "2".
        return false;
    }

    @Override
    public int getVersion() {
        return 100;
    }
}
