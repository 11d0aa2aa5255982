package com.priraro.parser.manager;

import android.content.Context;
import android.widget.Toast;

/** Tells the user how a blind-box purchase goes on and what it brought. */
public class BlindBoxManager {
    public static void onPayStart(Context context) {
        Toast.makeText(context, "请在浏览器中完成盲盒支付，支付后返回本页即可开启盲盒", Toast.LENGTH_LONG).show();
    }

    public static void onPaySuccess(Context context) {
        Toast.makeText(context, "盲盒已开启，VIP到期时间：" + UserManager.getUserInfo().getVip().getEndDate(),
                Toast.LENGTH_LONG).show();
    }
}
