/*
 * Stand-in for the float window module that FloatWindowManager calls by name: a small button
 * on the game's activity that keeps the signed-in account it was handed.
 */
package com.obratix.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class FloatModule {
    public static final String VERSION = "1.0";
    public boolean registered;
    public String accessToken;
    public String appId;
    public String uid;
    private Button button;

    public void register(Context context, Context application) {
        registered = true;
    }

    public void init(Activity activity, Context context, String accessToken, String appId, String uid) {
        this.accessToken = accessToken;
        this.appId = appId;
        this.uid = uid;
    }

    public void show(Activity activity, Context context) {
        if (button == null) {
            button = new Button(activity);
            button.setText("账号");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
        }
        button.setVisibility(View.VISIBLE);
    }

    public void hide(Activity activity, Context context) {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    public String version(Context context) {
        return VERSION;
    }

    public void destroy(Activity activity, Context context) {
        if (button != null) {
            ((ViewGroup) button.getParent()).removeView(button);
            button = null;
        }
    }

    public void logout(Activity activity, Context context) {
        accessToken = null;
        uid = null;
    }
}
