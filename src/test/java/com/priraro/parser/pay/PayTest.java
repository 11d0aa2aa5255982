/*
 * Robolectric tests of the payment branches of BuyVipV2Activity, each opened from the main
 * screen's VIP button and paid through pay with a pay-mode position. The answers come from
 * ApiServer and from PayTask and WXAPIFactory. A test can raise the static paid flags of those
 * two, and the After method lowers them again. Every test except the logged-out one logs in before
 * opening the screen.
 */
package com.priraro.parser.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import com.alipay.sdk.app.PayTask;
import com.priraro.parser.AppTestCase;
import com.priraro.parser.R;
import com.priraro.parser.bean.Goods;
import com.priraro.parser.bean.PayMode;
import com.priraro.parser.manager.ApiManager;
import com.priraro.parser.manager.GoodsCache;
import com.priraro.parser.manager.PayModeCache;
import com.priraro.parser.pay.alipay.AlipayHelper;
import com.priraro.parser.pay.wechat.WechatPayHelper;
import com.priraro.parser.ui.activity.BuyVipV2Activity;
import com.priraro.parser.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

/** Each payment branch, from the VIP screen's pay button. */
public class PayTest extends AppTestCase {
    private static final String FAKA = ApiManager.BASE_URL + "files/faka.html";

    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    @Test
    public void loggedOutIsAskedToLogIn() {
        pay(openVip(R.id.btn_vip), 0);
        waitForToast("请登录后购买VIP会员");
    }

    @Test
    public void browserChannelsOpenTheirPage() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        pay(vip, 4);
        assertEquals(FAKA, started(vip).getDataString());
        pay(vip, 3);
        assertTrue(started(vip).getDataString().startsWith(ApiManager.BASE_URL + "pay?orderNo="));
        // On the normal tab, payVipEndTime stays -1 after this browser payment; the blind-box test
        // in BuyVipV2ActivityTest sees 0 at this point instead.
        assertEquals(-1, vip.payVipEndTime);
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. That makes this second opening of the page fail, so the
        // clipboard fallback runs.
        shadowOf(vip.getApplication()).checkActivities(true);
        pay(vip, 4);
        waitForToast("打开浏览器失败，已复制支付链接，请自行打开浏览器进行支付");
        ClipboardManager clipboard = (ClipboardManager) vip.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(FAKA, clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void alipayAnswersUnpaidUnlessPaid() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        // isAvailable is polled rather than asserted because it turns true only some time after
        // the screen opens.
        waitUntil(AlipayHelper::isAvailable);
        pay(vip, 0);
        // PayTask answers 6001 while its flag is down, which is why the failure toast comes first.
        waitForToast("支付宝支付失败");
        PayTask.setPaidForTest(true);
        pay(vip, 0);
        waitForToast("支付宝支付成功");
    }

    @Test
    public void wechatPaysAfterThePrepayOrder() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        // The SDK keeps the context it was set up with: set it up again on this test's app.
        IWXAPI earlier = WechatPayHelper.getApi();
        ApiManager.initWechatPay();
        // initWechatPay replaces the helper's API object asynchronously, so the test waits until
        // the object differs from the earlier one.
        waitUntil(() -> WechatPayHelper.getApi() != earlier);
        pay(vip, 1);
        // ApiServer's wechat/prepay route accepts only an order made on the wechat channel that is
        // not yet paid.
        next(vip, WXPayEntryActivity.class);
        waitForToast("微信支付失败");
        WXAPIFactory.setPaidForTest(true);
        pay(vip, 1);
        next(vip, WXPayEntryActivity.class);
        waitForToast("微信支付成功");
    }

    @Test
    public void cachedUnknownPayModeAndRefusedOrderEndInToasts() {
        loginByDevice();
        Goods goods = new Goods();
        goods.id = 1;
        goods.name = "缓存会员";
        PayMode unknown = new PayMode();
        unknown.type = "alipay";
        unknown.channel = "xunhuweb";
        GoodsCache.save(Collections.singletonList(goods));
        PayModeCache.save(Collections.singletonList(unknown));
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        assertEquals(goods, vip.normalGoodsAdapter.getData().get(0));
        pay(vip, 0);
        waitForToast("获取支付方式失败，请重试");
        // ApiServer answers a goodsId missing from its data with 商品不存在, which is the toast the
        // next payment expects.
        goods.id = 999;
        pay(vip, 0);
        waitForToast("商品不存在");
    }
}
