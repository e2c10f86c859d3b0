package com.obratix.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.obratix.android.ErrorMessages;
import com.obratix.android.helper.PendingResults;

/**
 * The SDK's screens: no title bar. A screen that a waiting request started calls awaitAnswer, and
 * if it closes without answering, the request still ends with a failure.
 */
public class BaseActivity extends Activity {
    private boolean awaitingAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    protected void awaitAnswer() {
        awaitingAnswer = true;
    }

    protected void answer(String json) {
        post(json);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * The flag reset under the lock makes the first post win. An answer from a worker thread and
     * the failure from onDestroy never both reach PendingResults.
     */
    private synchronized void post(String json) {
        if (awaitingAnswer) {
            awaitingAnswer = false;
            PendingResults.post(getIntent().getIntExtra("CallingPid", 0), json);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no answer posted before, closing the screen ends the request with 2004. After
        // answer, this does nothing.
        post(PendingResults.failure(2004, ErrorMessages.getMessage(2004)).toString());
    }
}
