/*
 * init registers the app id with the WeChat SDK and keeps it and the partner id for WechatPay's
 * pay request; until init runs, every getter returns null.
 */
package com.priraro.parser.pay.wechat;

import com.priraro.parser.App;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** The app registered with the WeChat SDK, with the API's WeChat config. */
public class WechatPayHelper {
    private static IWXAPI api;
    private static String appId;
    private static String partnerId;

    public static void init(String appId, String partnerId) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(App.getContext(), appId, true);
        wxapi.registerApp(appId);
        WechatPayHelper.appId = appId;
        WechatPayHelper.partnerId = partnerId;
        // api is set last, so isAvailable, which checks only api, turns true after both ids are
        // stored.
        api = wxapi;
    }

    public static boolean isAvailable() {
        return api != null;
    }

    public static IWXAPI getApi() {
        return api;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getPartnerId() {
        return partnerId;
    }
}
