package com.obratix.android.api;

import org.json.JSONObject;

/**
 * An error code the server (or the SDK for it) gives instead of an answer.
 */
public class ObraTixExceptionCode extends Exception {
    public final int mCode;
    // the server's whole reply, when it sent one
    public JSONObject newConfig;

    public ObraTixExceptionCode(int code, String message) {
        super(message);
        mCode = code;
    }

    /**
     * Keeps the server's whole reply, so callers can read fields beyond code and message.
     */
    public ObraTixExceptionCode(int code, String message, JSONObject reply) {
        this(code, message);
        newConfig = reply;
    }

    /**
     * Same text as getMessage.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
