/*
 * Called by DataCollectManager when a collect reply sets force_exit to 1.
 */
package com.obratix.android.dc;

public interface DataCollectCallback {
    void onForceExit();
}
