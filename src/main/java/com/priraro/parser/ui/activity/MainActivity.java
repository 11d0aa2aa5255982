/*
 * Keeps a static reference to the latest instance for callers outside it. The user line is rebuilt
 * from UserManager on every resume. refreshUserInfoDelayed runs login again with the stored type
 * and account to fetch fresh user data and ignores failures.
 */
package com.priraro.parser.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.priraro.parser.R;
import com.priraro.parser.bean.UserInfo;
import com.priraro.parser.manager.ApiManager;
import com.priraro.parser.manager.UserManager;
import com.priraro.parser.ui.base.BaseActivity;

/** The launcher: shows the signed-in user and opens the VIP screen and the blind-box purchase. */
public class MainActivity extends BaseActivity {
    /**
     * Set on each setup and never cleared, so it may point at a finished instance.
     */
    private static MainActivity instance;
    private TextView tvUser;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    public void onSetupBase() {
        instance = this;
        setContentView(R.layout.activity_main);
        tvUser = findViewById(R.id.tv_user);
        findViewById(R.id.btn_vip).setOnClickListener(v -> BuyVipV2Activity.start(this));
        findViewById(R.id.btn_blind_box).setOnClickListener(v -> BuyVipV2Activity.startForBlindBox(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    /** After the delay, logs the saved user in again (a device login's account is the device id), saves and shows it. */
    public void refreshUserInfoDelayed(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            int type = UserManager.getLoginType();
            // 0 means nobody is logged in, so there is nothing to refresh.
            if (type == 0) {
                return;
            }
            ApiManager.login(type, UserManager.getAccount(), "", new ApiManager.UserInfoCallback() {
                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onSuccess(UserInfo userInfo) {
                    UserManager.saveUserInfo(userInfo);
                    showUser();
                }
            });
        }, delayMillis);
    }

    private void showUser() {
        UserInfo info = UserManager.getUserInfo();
        // A logged-in user must carry a vip object. Example: with nickname "" and account "abc",
        // the line shows abc, two spaces, then the end date.
        tvUser.setText(info == null ? "未登录" : UserManager.getNickname(true) + "  VIP到期时间：" + info.getVip().getEndDate());
    }
}
