/*
 * Keeps the logged-in UserInfo as a JSON string under user_info in the "user" preferences. Every
 * getter reads and parses it again, so no in-memory copy can go stale, and being logged in means
 * that key exists. A per-install device id is stored beside it. App.getContext() must already be
 * set, which App.onCreate does.
 */
package com.priraro.parser.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priraro.parser.App;
import com.priraro.parser.bean.UserInfo;

import java.util.UUID;

/** The signed-in user, kept in SharedPreferences. */
public class UserManager {
    /**
     * Stored in UserInfo.loginType; getLoginType uses 0 for no user.
     */
    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_DEVICE = 2;

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return getUserInfo() != null;
    }

    /** The saved user, or null when logged out. */
    public static UserInfo getUserInfo() {
        String json = prefs().getString("user_info", null);
        // Each call returns a fresh object, and changes to it persist only through saveUserInfo.
        return json == null ? null : JSON.parseObject(json, UserInfo.class);
    }

    public static void saveUserInfo(UserInfo info) {
        // apply() writes to disk later, but the in-memory preferences change at once, so the next
        // getUserInfo sees the new user.
        prefs().edit().putString("user_info", JSON.toJSONString(info)).apply();
    }

    public static String getAvatarUrl() {
        UserInfo info = getUserInfo();
        return info == null ? null : info.getAvatar();
    }

    /** The nickname; with orAccount, the account when the nickname is empty. */
    public static String getNickname(boolean orAccount) {
        UserInfo info = getUserInfo();
        if (info == null) {
            return "";
        }
        // Reads as (empty && orAccount) ? account : nickname; a nickname of "" gives the account
        // when orAccount is true and "" when it is false.
        return TextUtils.isEmpty(info.getNickname()) && orAccount ? info.getAccount() : info.getNickname();
    }

    /** LOGIN_TYPE_ACCOUNT or LOGIN_TYPE_DEVICE; 0 when logged out. */
    public static int getLoginType() {
        UserInfo info = getUserInfo();
        return info == null ? 0 : info.getLoginType();
    }

    public static String getAccount() {
        UserInfo info = getUserInfo();
        return info == null ? "" : info.getAccount();
    }

    /** An id made once for this install. */
    public static synchronized String getDeviceId() {
        String id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }
}
