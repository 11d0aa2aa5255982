/*
 * Has no layout: it passes its launch intent to the WeChat API, which reports back through onResp,
 * and finishes at once.
 */
package com.priraro.parser.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.priraro.parser.pay.wechat.WechatPayEvent;
import com.priraro.parser.pay.wechat.WechatPayHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/** Where the WeChat SDK delivers the pay result: posts it as WechatPayEvent type 1, then closes. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // WechatPayHelper.init must have run first, or getApi() is null.
        WechatPayHelper.getApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // errCode 0 counts as success; any other code, such as a cancel, counts as failure.
        EventBus.getDefault().post(new WechatPayEvent(1, resp.errCode == 0));
    }
}
