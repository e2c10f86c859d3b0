/*
 * On create the sign-in screen marks itself as waiting, so backing out without submitting still
 * ends the request with code 2004 from BaseActivity. submit checks the fields on the UI thread,
 * disables the button and runs the server call on a new thread. Every outcome, success or failure,
 * goes through answer, which posts once and finishes the screen.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obratix.android.ErrorMessages;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.auth.AuthManager;
import com.obratix.android.helper.PendingResults;
import com.obratix.android.model.AccountStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.utils.ResourceUtils;
import com.obratix.android.utils.ToastUtils;

/**
 * The SDK's sign-in screen: account, password and one button. With intent "login" it signs in and
 * stores the session; with "register" it creates the account and answers the server's reply.
 */
public class LoginActivity extends BaseActivity {
    private boolean register;
    private EditText accountView;
    private EditText passwordView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        awaitAnswer();
        // Any intent other than exactly "register", including a missing one, means login.
        register = TextUtils.equals("register", getIntent().getStringExtra("intent"));
        setContentView(ResourceUtils.getLayout(this, "obratix_activity_login"));
        accountView = findViewById(ResourceUtils.getId(this, "obratix_et_account"));
        passwordView = findViewById(ResourceUtils.getId(this, "obratix_et_password"));
        submitButton = findViewById(ResourceUtils.getId(this, "obratix_b_submit"));
        submitButton.setText(register ? "注册" : "登录");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // The account is trimmed but the password is kept as typed, so leading or trailing spaces
        // in it are sent.
        final String account = accountView.getText().toString().trim();
        final String password = passwordView.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            ToastUtils.show(this, "请输入账号和密码");
            return;
        }
        // Disabled so a second tap cannot start a second request; it is never enabled again,
        // because answer always finishes the screen.
        submitButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    result = register ? register(account, password) : login(account, password);
                } catch (ObraTixExceptionCode e) {
                    result = PendingResults.failure(e.mCode, e.getErrorMessage()).toString();
                } catch (Exception e) {
                    result = PendingResults.failure(2002, ErrorMessages.getMessage(2002)).toString();
                }
                // answer runs on this worker thread: it posts the result here and goes to the UI
                // thread only to call finish.
                answer(result);
            }
        }.start();
    }

    private String login(String account, String password) throws Exception {
        UserParcelable user = AuthManager.login(account, password);
        // Saved before the result is built, so the stored session exists by the time success is
        // posted; a failed save lands in the generic 2002 branch.
        new AccountStore(this).save(user);
        return PendingResults.success(user.toJson()).toString();
    }

    private String register(String account, String password) throws Exception {
        return PendingResults.success(AuthManager.register(account, password)).toString();
    }
}
