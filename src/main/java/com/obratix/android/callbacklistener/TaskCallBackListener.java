/*
 * Four calls: onStart, onFinish, and a Bundle for success or for failure.
 */
package com.obratix.android.callbacklistener;

import android.os.Bundle;

public interface TaskCallBackListener {
    void onStart();

    void onSuccess(Bundle result);

    void onFailed(Bundle result);

    void onFinish();
}
