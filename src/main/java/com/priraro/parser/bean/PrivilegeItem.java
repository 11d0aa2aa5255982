/*
 * Icon resource and caption of one VIP privilege row in VipPrivilegeAdapter.
 */
package com.priraro.parser.bean;

public class PrivilegeItem {
    public final int iconRes;
    public final String text;

    public PrivilegeItem(int iconRes, String text) {
        this.iconRes = iconRes;
        this.text = text;
    }
}
