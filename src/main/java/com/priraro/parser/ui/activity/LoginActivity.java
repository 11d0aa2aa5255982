/*
 * Two buttons lead to one login(). The account button needs a non-empty trimmed account and a
 * password, and the device button sends this install's id with an empty password. Success stores
 * the user and closes the screen; failure toasts the server's or the network message.
 */
package com.priraro.parser.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.priraro.parser.R;
import com.priraro.parser.bean.UserInfo;
import com.priraro.parser.manager.ApiManager;
import com.priraro.parser.manager.UserManager;
import com.priraro.parser.ui.base.BaseActivity;
import com.priraro.parser.util.ToastUtils;

/** Login by account and password, or by this device's id; closes once logged in. */
public class LoginActivity extends BaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void onSetupBase() {
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            String account = ((TextView) findViewById(R.id.et_account)).getText().toString().trim();
            // The password is not trimmed, so leading or trailing spaces are sent.
            String password = ((TextView) findViewById(R.id.et_password)).getText().toString();
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtils.show("请输入账号和密码");
                return;
            }
            login(UserManager.LOGIN_TYPE_ACCOUNT, account, password);
        });
        findViewById(R.id.btn_device_login).setOnClickListener(
                v -> login(UserManager.LOGIN_TYPE_DEVICE, UserManager.getDeviceId(), ""));
    }

    private void login(int type, String account, String password) {
        ApiManager.login(type, account, password, new ApiManager.UserInfoCallback() {
            @Override
            public void onFailure(String message) {
                ToastUtils.show(message);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // Saved before finish so that the screen underneath reads the new user when it
                // resumes, as MainActivity does in onResume.
                UserManager.saveUserInfo(userInfo);
                ToastUtils.show("登录成功");
                finish();
            }
        });
    }
}
