package com.obratix.android.callbacklistener;

/**
 * The game's listener for a stored session that the server no longer accepts; the SDK has
 * already dropped it, so the game should ask the player to log in again.
 */
public interface AccountCallBackListener {
    /**
     * Called with no arguments, so the reason is not passed.
     */
    void onAccountInvalid();
}
