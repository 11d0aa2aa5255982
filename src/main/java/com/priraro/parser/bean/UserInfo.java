/*
 * The user as the login reply's data object, stored as JSON by UserManager and parsed again on
 * each read.
 */
package com.priraro.parser.bean;

public class UserInfo {
    public String account;
    /**
     * UserManager.LOGIN_TYPE_ACCOUNT (1) or LOGIN_TYPE_DEVICE (2).
     */
    public int loginType;
    public String nickname;
    public String avatar;
    public Vip vip;

    public String getAccount() {
        return account;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public Vip getVip() {
        return vip;
    }

    /**
     * VIP term; endDate is the text the screens show after VIP到期时间.
     */
    public static class Vip {
        public long endTime;
        public String endDate;

        public long getEndTime() {
            return endTime;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
