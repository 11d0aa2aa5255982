package com.priraro.parser.pay.wechat;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.priraro.parser.manager.ApiManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;

/** One WeChat payment of an order: the API's prepay order first, then the SDK's pay request. */
public class WechatPay {
    private final String orderNo;
    private JSONObject prepay;

    public WechatPay(Context context, String title, float price, String orderNo) {
        this.orderNo = orderNo;
    }

    /** Asks the API for the prepay order; posts type 4 when it is ready, else type 1 not successful. */
    public void requestPrepayOrder() {
        ApiManager.call("wechat/prepay", message -> EventBus.getDefault().post(new WechatPayEvent(1, false)),
                reply -> {
                    prepay = reply.getJSONObject("data");
                    EventBus.getDefault().post(new WechatPayEvent(4, true));
                }, "orderNo", orderNo);
    }

    public void pay() {
        PayReq request = new PayReq();
        request.appId = WechatPayHelper.getAppId();
        request.partnerId = WechatPayHelper.getPartnerId();
        request.prepayId = prepay.getString("prepayId");
        request.packageValue = "Sign=WXPay";
        request.nonceStr = prepay.getString("nonceStr");
        request.timeStamp = prepay.getString("timeStamp");
        request.sign = prepay.getString("sign");
        WechatPayHelper.getApi().sendReq(request);
    }
}
