/*
 * Each call carries outTradeNo; success adds bsTradeNo, and failures add an ObraTixError.
 */
package com.obratix.android.callbacklistener;

public interface OrderCallbackListener {
    void onSuccess(String outTradeNo, String bsTradeNo);

    void onFailed(String outTradeNo, ObraTixError error);

    void onError(String outTradeNo, ObraTixError error);
}
