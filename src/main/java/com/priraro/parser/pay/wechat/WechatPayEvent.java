package com.priraro.parser.pay.wechat;

/** A step of a WeChat payment: type 4 the prepay order is ready, type 1 the payment's result. */
public class WechatPayEvent {
    private final int type;
    private final boolean success;
    private final String orderNo;

    public WechatPayEvent(int type, boolean success, String orderNo) {
        this.type = type;
        this.success = success;
        this.orderNo = orderNo;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
