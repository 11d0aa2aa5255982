package com.priraro.parser.pay.wechat;

/** A step of a WeChat payment: type 4 the prepay order is ready, type 1 the payment's result. */
public class WechatPayEvent {
    private final int type;
    private final boolean success;

    public WechatPayEvent(int type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
