/*
 * Shows one non-cancelable loading dialog per activity and dismisses it. Both calls post their
 * work to the activity's UI thread, so they can be called from worker threads. The map remembers
 * each activity's dialog, and its weak keys let a destroyed activity drop out.
 */
package com.obratix.android.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The loading dialog shown on the game's activity while the SDK works.
 */
public class LoadingHelper {
    private static final Map<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void show(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A second show for the same activity keeps the first dialog, and a finishing
                // activity gets none.
                if (dialogs.containsKey(activity) || activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage("加载中...");
                dialog.setCancelable(false);
                dialog.show();
                dialogs.put(activity, dialog);
            }
        });
    }

    public static void dismiss(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The entry is removed first, so a later show builds a new dialog.
                ProgressDialog dialog = dialogs.remove(activity);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
