package com.obratix.android.activity;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The web page's JS object: the page calls finishWithResult when the player is done with it, in
 * whichever flow (intentAction) the activity opened it.
 */
public class JSBridge {
    private final OnBackListener backListener;

    public interface OnBackListener {
        void onClick(String result);
    }

    public JSBridge(Activity activity, String intentAction, OnBackListener onBackListener) {
        backListener = onBackListener;
    }

    /**
     * The WebView calls this on its own background thread, not the UI thread, so the listener must
     * not touch views directly.
     */
    @JavascriptInterface
    public void finishWithResult(String result) {
        backListener.onClick(result);
    }
}
