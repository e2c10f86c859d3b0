/*
 * Declares the calls a game makes on the SDK instance. Every method is void: results reach the
 * game only through the listener passed in, and createRole takes no listener, so it gives the game
 * no answer.
 */
package com.obratix.android.dynamic;

import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.OrderCallbackListener;

/**
 * The calls a game makes on the SDK instance.
 */
public interface IBSGameSdk {
    void login(CallbackListener callback);

    void register(CallbackListener callback);

    void logout(CallbackListener callback);

    void isLogin(CallbackListener callback);

    void getUserInfo(CallbackListener callback);

    void isRealNameAuth(CallbackListener callback);

    void createRole(String roleName, String gameExt);

    /**
     * The order's fields are passed one by one, and the order's outcome goes to the given
     * listener.
     */
    void pay(long money, String username, String role, String orderExtra, int totalFee, int gameMoney,
             String outTradeNo, String subject, String roleName, String serverName, String vipLevel,
             String serverRule, OrderCallbackListener callbackListener);

    void exit(ExitCallbackListener callback);

    void setAccountListener(AccountCallBackListener listener);
}
