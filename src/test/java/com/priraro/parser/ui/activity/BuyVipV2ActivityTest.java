/*
 * Robolectric tests of the VIP screen, reached from the main screen's VIP and blind-box buttons
 * and backed by ApiServer. They check the logged-out header, the privilege list and the goods
 * split into a normal tab and a blind-box tab. They also cover tab switching by click and by
 * paging, and retry views after the server is stopped and started again. The rest cover pay-mode
 * selection, the refused activation code, a blind-box payment that polling completes, and the main
 * screen's refresh after back.
 */
package com.priraro.parser.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priraro.parser.AppTestCase;
import com.priraro.parser.R;
import com.priraro.parser.manager.GoodsCache;
import com.priraro.parser.manager.PayModeCache;
import com.priraro.parser.pay.alipay.AlipayHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The VIP screen, opened from the launcher. */
public class BuyVipV2ActivityTest extends AppTestCase {
    /**
     * This assumes the tab's first child is a TextView; any other child throws ClassCastException.
     */
    private static int tabColor(BuyVipV2Activity vip, int tab) {
        return ((TextView) ((LinearLayout) vip.findViewById(tab)).getChildAt(0)).getCurrentTextColor();
    }

    @Test
    public void opensLoggedOutWithPrivilegesAndGoodsSplitByBlindBox() {
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        assertEquals("立即登录", vip.tvTitle.getText().toString());
        assertEquals("请登录后购买VIP会员", vip.tvSubTitle.getText().toString());
        assertEquals(6, ((RecyclerView) vip.findViewById(R.id.recyclerview_privilege)).getAdapter().getItemCount());
        assertTrue(text(vip, R.id.tv_temp_desc).contains(vip.getString(R.string.app_name)));
        assertEquals(Color.parseColor("#FFE3BF6E"), tabColor(vip, R.id.tab_normal));
        // The goods route returns every item, sorted by key. The cache keeps all four, while the
        // normal tab lists two and the blind-box tab starts with 会员盲盒.
        assertEquals(2, vip.normalGoodsAdapter.getData().size());
        assertEquals("会员盲盒", vip.blindBoxGoodsAdapter.getData().get(0).name);
        assertEquals("立即支付9.9元", vip.tvPay.getText().toString());
        Spanned original = (Spanned) vip.tvOriginalPrice.getText();
        assertEquals("原价19.9", original.toString());
        assertEquals(1, original.getSpans(0, original.length(), StrikethroughSpan.class).length);
        assertEquals(4, GoodsCache.get().size());
    }

    @Test
    public void blindBoxAsksForLoginThenOpensOnItsTab() {
        main.findViewById(R.id.btn_blind_box).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_account)).setText("demo");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // ApiServer's login refuses this password with 账号或密码错误.
        waitForToast("账号或密码错误");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil(login::isFinishing);
        BuyVipV2Activity vip = openVip(R.id.btn_blind_box);
        assertEquals(1, vip.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, vip.blindBoxTipView.getVisibility());
        assertEquals("演示用户", vip.tvTitle.getText().toString());
        // For an account that has never paid, ApiServer's login reports an end time of 0 as 未开通.
        assertEquals("到期时间：未开通", vip.tvSubTitle.getText().toString());
    }

    @Test
    public void switchingTabsSelectsFirstGoodsOfTheTab() {
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        vip.findViewById(R.id.tab_packet).performClick();
        assertEquals(1, vip.currentTab);
        assertEquals("立即支付6.6元", vip.tvPay.getText().toString());
        assertEquals(View.VISIBLE, vip.blindBoxTipView.getVisibility());
        assertEquals(Color.parseColor("#CDCDCD"), tabColor(vip, R.id.tab_normal));
        // Paging the ViewPager directly must update currentTab, the price and the tip just as a
        // tab click does.
        vip.viewPager.setCurrentItem(0);
        assertEquals(0, vip.currentTab);
        assertEquals("立即支付9.9元", vip.tvPay.getText().toString());
        assertEquals(View.GONE, vip.blindBoxTipView.getVisibility());
    }

    @Test
    public void failedLoadsShowRetryViewsThatReload() {
        apiserver.ApiServer.stop();
        main.findViewById(R.id.btn_vip).performClick();
        BuyVipV2Activity vip = next(main, BuyVipV2Activity.class);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取商品失败，错误信息："));
        // stop dropped the old instance, so start builds a fresh server with no orders and no VIP
        // state. It is stored back in server for later calls.
        server = apiserver.ApiServer.start();
        vip.normalGoodsAdapter.getEmptyLayout().getChildAt(0).performClick();
        waitUntil(() -> vip.payModeAdapter.getData().size() == 5);
        // Clearing the cache sends the next pay-mode load to the server. There goodsId 999 fails
        // the goods check, and its 商品不存在 message is appended to the toast.
        PayModeCache.save(null);
        vip.normalGoodsAdapter.getData().get(0).id = 999;
        vip.loadPayModes(vip.normalGoodsAdapter.getData().get(0));
        waitForToast("获取支付方式失败，错误信息：商品不存在");
        vip.normalGoodsAdapter.getData().get(0).id = 1;
        vip.payModeAdapter.getEmptyLayout().getChildAt(0).performClick();
        waitUntil(() -> vip.payModeAdapter.getData().size() == 5);
    }

    @Test
    public void payModesSetUpTheSdkAndTapSelects() {
        AlipayHelper.init(null, null);
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        waitUntil(AlipayHelper::isAvailable);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // needs the list laid out with at least three modes.
        vip.rvPayMode.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, vip.payModeAdapter.getSelectedPosition());
    }

    @Test
    public void activationCodeIsRefused() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        vip.findViewById(R.id.btn_activate_code).performClick();
        View decor = vip.getWindow().getDecorView();
        // The input popup is searched for in the decor view, where BasePopupView.show adds it.
        idle();
        ((EditText) find(decor, v -> v instanceof EditText)).setText("CODE-1234");
        withText(decor, "确定").performClick();
        // ApiServer has no activate route and answers it with 激活码无效 from its default branch.
        waitForToast("激活码无效");
        // After the refusal, the loading text must no longer be found in the decor view.
        assertNull(withText(decor, "正在激活中..."));
    }

    @Test
    public void pollingEndsWatchedBlindBoxPayment() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_blind_box);
        pay(vip, 2);
        String payUrl = started(vip).getDataString();
        assertEquals(0, vip.payVipEndTime);
        // indexOf plus 8 skips the eight characters of orderNo=, leaving the order number that
        // markPaid needs.
        server.markPaid(payUrl.substring(payUrl.indexOf("orderNo=") + 8));
        // markPaid extends the buyer's VIP from now, or from a later end date, by days plus a
        // random count between minDays and maxDays. Polling then sets payVipEndTime to -1.
        waitUntil(() -> vip.payVipEndTime == -1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("盲盒已开启，VIP到期时间：20"));
        assertTrue(vip.tvSubTitle.getText().toString().startsWith("到期时间：20"));
    }

    @Test
    public void backRefreshesTheMainScreen() {
        loginByDevice();
        BuyVipV2Activity vip = openVip(R.id.btn_vip);
        assertEquals("未登录", text(main, R.id.tv_user));
        vip.onBackPressed();
        assertTrue(vip.isFinishing());
        // Advancing the main looper by a second lets the main screen's refresh run. Its user line
        // then starts with 游客, the nickname ApiServer gives an account without an entry of its
        // own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(main, R.id.tv_user).startsWith("游客"));
    }
}
