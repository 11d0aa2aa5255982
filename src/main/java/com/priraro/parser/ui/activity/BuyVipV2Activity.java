/*
 * Runs a VIP purchase screen with two pages of goods (normal and blind-box), a list of payment
 * modes and a redeem-code dialog, and sends each chosen goods and mode pair either to an in-app
 * payment SDK or to an external browser. onCreate registers with EventBus, builds the views, loads
 * goods from GoodsCache or ApiManager, and starts a thread that logs in again every three seconds
 * and then calls refreshUserInfo. Showing goods selects the first normal item and loads pay modes.
 * startPay reads the selected adapter positions and passes them to createOrder. Results come back
 * through SDK callbacks, WechatPayEvent, or the polling loop seeing a changed VIP end time;
 * payVipEndTime ties a browser payment to later blind-box handling.
 */
package com.priraro.parser.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.priraro.parser.R;
import com.priraro.parser.bean.Goods;
import com.priraro.parser.bean.PayMode;
import com.priraro.parser.bean.PrivilegeItem;
import com.priraro.parser.bean.UserInfo;
import com.priraro.parser.event.PaySucceedEvent;
import com.priraro.parser.manager.ApiManager;
import com.priraro.parser.manager.BlindBoxManager;
import com.priraro.parser.manager.GoodsCache;
import com.priraro.parser.manager.PayModeCache;
import com.priraro.parser.manager.UserManager;
import com.priraro.parser.pay.alipay.AlipayHelper;
import com.priraro.parser.pay.wechat.WechatPay;
import com.priraro.parser.pay.wechat.WechatPayEvent;
import com.priraro.parser.pay.wechat.WechatPayHelper;
import com.priraro.parser.ui.adapter.GoodsAdapter;
import com.priraro.parser.ui.adapter.PayModeAdapter;
import com.priraro.parser.ui.adapter.VipPrivilegeAdapter;
import com.priraro.parser.ui.base.BaseActivity;
import com.priraro.parser.util.ClipboardUtils;
import com.priraro.parser.util.DecodeUtils;
import com.priraro.parser.util.ToastUtils;
import com.priraro.parser.widget.adapter.ViewPagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class BuyVipV2Activity extends BaseActivity {
    public static String TAG = "BuyVipV2Activity";
    /**
     * Static flag set by startForBlindBox and cleared in showGoods after it switches to the
     * blind-box page. Because it is static, it is not tied to any one instance of the activity.
     */
    public static boolean openBlindBoxTab;
    /**
     * The tab indices match both the order of tabViews and the order of pages added to the
     * ViewPager in initViews.
     */
    public static int TAB_NORMAL = 0;
    public static int TAB_BLIND_BOX = 1;
    public List<View> tabViews;
    /**
     * Updated only in onPageSelected. startPay reads it to choose which goods adapter supplies the
     * selected item.
     */
    public int currentTab;

    public ViewPager viewPager;
    public AppCompatImageView ivAvatar;
    public RecyclerView rvNormalGoods;
    public RecyclerView rvBlindBoxGoods;
    public RecyclerView rvPayMode;
    public View blindBoxTipView;
    public TextView tvPay;
    public TextView tvOriginalPrice;
    public GoodsAdapter normalGoodsAdapter;
    public GoodsAdapter blindBoxGoodsAdapter;
    public PayModeAdapter payModeAdapter;
    /**
     * currentGoods and currentPayMode are set only when a server order succeeds.
     * handleBlindBoxPaid reads currentGoods to decide whether the paid item was a blind box.
     */
    public Goods currentGoods;
    public PayMode currentPayMode;
    /**
     * If this popup is showing, refreshUserInfo dismisses it once it sees the VIP end time change.
     */
    public BasePopupView payPopupView;
    public TextView tvTitle;
    public TextView tvSubTitle;

    /**
     * A value of -1 means no browser payment is being watched. openPayUrl stores the VIP end time
     * at the moment a blind-box payment URL is opened. refreshUserInfo later compares it with the
     * fresh end time: if the stored value is 1000 and the server returns 2000, the payment counts
     * as done and the field goes back to -1.
     */
    public long payVipEndTime = -1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BuyVipV2Activity.class));
    }

    /**
     * Sends users who are not logged in to the login screen instead, and leaves openBlindBoxTab
     * unchanged in that case.
     */
    public static void startForBlindBox(Context context) {
        if (!UserManager.isLogin()) {
            LoginActivity.start(context);
            return;
        }
        Intent intent = new Intent(context, BuyVipV2Activity.class);
        // The flag is set before the activity starts so that showGoods, running inside the new
        // activity, finds it already set.
        openBlindBoxTab = true;
        context.startActivity(intent);
    }

    @Override
    public void onSetupBase() {

    }

    /**
     * The order in which views are added fixes the mapping from TAB_NORMAL and TAB_BLIND_BOX to
     * tab views. Each click goes through tabClickListener.
     */
    public final void initTabs() {
        this.tabViews = new ArrayList<>();
        this.tabViews.add(findViewById(R.id.tab_normal));
        this.tabViews.add(findViewById(R.id.tab_packet));
        for (View v : this.tabViews) {
            v.setOnClickListener(this.tabClickListener);
        }
        // At this point viewPager is still null, so selectTab only colours the tabs and skips
        // switching pages.
        selectTab(TAB_NORMAL);
    }

    /**
     * Builds every view, adapter and listener. It must run before loadGoods, which fills these
     * adapters.
     */
    public final void initViews() {
        this.initTabs();
        this.ivAvatar = this.findViewById(R.id.img_avatar);

        this.findViewById(R.id.btn_activate_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRedeemDialog();
            }
        });
        this.findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPay();
            }
        });
        tvPay = findViewById(R.id.tv_pay);
        tvOriginalPrice = findViewById(R.id.tv_original_price);
        // The pay button shows a plain label, and the original price stays hidden until a goods
        // item is selected and selectNormalGoods or selectBoxGoods fills them.
        tvPay.setText("立即支付");
        tvOriginalPrice.setText("");
        tvOriginalPrice.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.title);
        tvSubTitle = findViewById(R.id.sub_title);

        // Runs after tvTitle, tvSubTitle and ivAvatar are assigned, because refreshUserInfo writes
        // to all three.
        this.refreshUserInfo();
        TextView tvTempDesc = this.findViewById(R.id.tv_temp_desc);
        tvTempDesc.setText("APP功能会随着更新变化对应的增加或者减少功能，在" + getString(R.string.app_name) + "整个生命周期都享受会员功能");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitActivity();
            }
        });

        // 普通
        this.rvNormalGoods = new RecyclerView(this);
        // Both goods lists are built in code rather than in the layout. Their order in the views
        // list below has to match the TAB constants.
        this.rvNormalGoods.setLayoutManager(new LinearLayoutManager(this));
        this.normalGoodsAdapter = new GoodsAdapter(R.layout.item_pay_goods);
        // 绑定点击事件
        this.normalGoodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                BuyVipV2Activity.this.selectNormalGoods(position);
            }
        });
        this.rvNormalGoods.setAdapter(this.normalGoodsAdapter);

        // 盲盒
        this.rvBlindBoxGoods = new RecyclerView(this);
        this.rvBlindBoxGoods.setLayoutManager(new LinearLayoutManager(this));
        this.blindBoxGoodsAdapter = new GoodsAdapter(R.layout.item_pay_goods);
        // 绑定点击事件
        this.blindBoxGoodsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                BuyVipV2Activity.this.selectBoxGoods(position);
            }
        });
        this.rvBlindBoxGoods.setAdapter(this.blindBoxGoodsAdapter);

        // The tip view sits under the blind-box list and stays hidden until the blind-box page is
        // selected.
        this.blindBoxTipView = View.inflate(this, R.layout.tab_blind_bak, null);
        this.blindBoxTipView.setVisibility(View.GONE);

        LinearLayout boxTabLayout = new LinearLayout(this);
        boxTabLayout.setOrientation(LinearLayout.VERTICAL);
        boxTabLayout.addView(this.rvBlindBoxGoods);
        boxTabLayout.addView(this.blindBoxTipView);

        List<View> views = new ArrayList<>();

        views.add(rvNormalGoods);
        // Index 0 is the normal list and index 1 is the blind-box column, matching TAB_NORMAL and
        // TAB_BLIND_BOX.
        views.add(boxTabLayout);

        this.viewPager = this.findViewById(R.id.viewpager);
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
        this.viewPager.setAdapter(pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Calling selectTab here keeps the tab colours in step with swipes. Inside it,
                // setCurrentItem gets the page that is already current, so it does not fire this
                // callback again.
                BuyVipV2Activity.this.selectTab(position);
                currentTab = position;
                if (position == TAB_NORMAL) {
                    // Each page switch resets the selection on the new page to its first item and
                    // reloads pay modes for it. An empty page leaves the previous price text on
                    // the pay button.
                    if (normalGoodsAdapter.getItemCount() > 0) {
                        BuyVipV2Activity.this.selectNormalGoods(0);
                        BuyVipV2Activity.this.loadPayModes(normalGoodsAdapter.getData().get(0));
                    }
                    blindBoxTipView.setVisibility(View.GONE);
                } else if (position == TAB_BLIND_BOX) {
                    if (blindBoxGoodsAdapter.getItemCount() > 0) {
                        BuyVipV2Activity.this.selectBoxGoods(0);
                        BuyVipV2Activity.this.loadPayModes(blindBoxGoodsAdapter.getData().get(0));
                    }
                    blindBoxTipView.setVisibility(View.VISIBLE);
                }
            }
        });

        this.rvPayMode = findViewById(R.id.recyclerView_pay_mode);
        this.rvPayMode.setLayoutManager(new LinearLayoutManager(this));
        this.payModeAdapter = new PayModeAdapter(R.layout.item_pay_mode);
        // 设置点击事件
        this.payModeAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Only the highlighted position changes here. startPay later reads
                // getSelectedPosition to pick the mode.
                BuyVipV2Activity.this.payModeAdapter.setSelectedPosition(position);
                BuyVipV2Activity.this.payModeAdapter.notifyDataSetChanged();
            }
        });
        this.rvPayMode.setAdapter(payModeAdapter);

        // 构造添加福利的数据
        RecyclerView rvPrivilege = this.findViewById(R.id.recyclerview_privilege);
        // Two columns, so the six fixed privilege items below fill three rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        rvPrivilege.setLayoutManager(layoutManager);

        VipPrivilegeAdapter vipPrivilegeAdapter = new VipPrivilegeAdapter(R.layout.item_vip_privilege);

        rvPrivilege.setAdapter(vipPrivilegeAdapter);

        // 构造适配器的数据
        List<PrivilegeItem> list = new ArrayList<>();
        list.add(new PrivilegeItem(R.drawable.ic_audio_boost, "无广告免积分"));
        list.add(new PrivilegeItem(R.drawable.ic_engine, "支持切换播放内核"));
        list.add(new PrivilegeItem(R.drawable.ic_path_custom, "支持自定义下载路径"));
        list.add(new PrivilegeItem(R.drawable.ic_retry, "支持设置下载任务数"));
        list.add(new PrivilegeItem(R.drawable.ic_unlimited_download, "下载无限次"));
        list.add(new PrivilegeItem(R.drawable.ic_bubble, "去开屏广告"));
        vipPrivilegeAdapter.addData(list);


    }

    /**
     * When cached goods exist they are shown with no network call. Otherwise a loading view is
     * shown on the normal list, and a failure swaps in a retry view whose click calls this method
     * again.
     */
    public final void loadGoods() {
        if (GoodsCache.get() != null) {
            this.showGoods(GoodsCache.get());
            return;
        }
        this.normalGoodsAdapter.setEmptyView(this.createGoodsLoadingView());
        ApiManager.getGoodsList(new ApiManager.GoodsCallback() {
            @Override
            public void onFailure(String message) {
                BuyVipV2Activity.this.normalGoodsAdapter.setEmptyView(BuyVipV2Activity.this.createGoodsRetryView());
                ToastUtils.show("获取商品失败，错误信息：" + message);
            }

            @Override
            public void onSuccess(List<Goods> list) {
                GoodsCache.save(list);
                BuyVipV2Activity.this.showGoods(list);
            }
        });
    }

    /**
     * Both adapters are cleared first, so calling this again after a retry or a cache hit does not
     * duplicate items. Each goods item is routed by name: any name containing the blind-box
     * keyword goes to the blind-box page, and every other item goes to the normal page. For
     * example, a list of three items with one blind box ends up as 2 normal and 1 blind-box item.
     */
    public final void showGoods(List<Goods> list) {
        this.normalGoodsAdapter.setList(null);
        this.normalGoodsAdapter.notifyDataSetChanged();
        this.blindBoxGoodsAdapter.setList(null);
        this.blindBoxGoodsAdapter.notifyDataSetChanged();
        // 添加商品
        for (int i = 0; i < list.size(); i++) {
            Goods g = list.get(i);
            if (g.getName().contains("盲盒")) {
                this.blindBoxGoodsAdapter.addData(g);
            } else {
                this.normalGoodsAdapter.addData(g);
            }
        }

        this.normalGoodsAdapter.notifyDataSetChanged();
        // Only the normal page gets a selection here. The blind-box page gets one through
        // onPageSelected when its page becomes current.
        if (this.normalGoodsAdapter.getItemCount() > 0) {
            this.selectNormalGoods(0);
            this.loadPayModes(this.normalGoodsAdapter.getData().get(0));
        }
        this.blindBoxGoodsAdapter.notifyDataSetChanged();
        // selectTab moves the pager, which triggers onPageSelected to select the first blind-box
        // item and set currentTab. Clearing the flag afterwards stops later goods loads from
        // forcing this page again.
        if (openBlindBoxTab) {
            this.selectTab(TAB_BLIND_BOX);
            openBlindBoxTab = false;
        }
    }

    /**
     * A background thread starts SDK setup only for modes whose type and channel are both "alipay"
     * or both "wechat" and whose helper reports that it is not available. Meanwhile the visible
     * list is replaced on the calling thread and its first mode is preselected, so startPay always
     * has a position to read once any mode exists.
     */
    public final void showPayModes(List<PayMode> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (PayMode mode : list) {
                    if (mode.getType().equals("alipay")) {
                        if (mode.getChannel().equals("alipay")) {
                            if (!AlipayHelper.isAvailable()) {
                                ApiManager.initAlipay();
                            }
                        }
                    }

                    if (mode.getType().equals("wechat")) {
                        if (mode.getChannel().equals("wechat")) {
                            if (!WechatPayHelper.isAvailable()) {
                                ApiManager.initWechatPay();
                            }
                        }
                    }
                }
            }
        }).start();

        this.payModeAdapter.setList(null);
        this.payModeAdapter.notifyDataSetChanged();
        // 添加支付方式
        this.payModeAdapter.addData(list);
        this.payModeAdapter.notifyDataSetChanged();
        if (this.payModeAdapter.getItemCount() > 0) {
            this.payModeAdapter.setSelectedPosition(0);
        }
    }

    /**
     * Delivered on the main thread, so toasts and user refresh are safe to run here. Type 1
     * carries the final result, type 4 triggers the actual payment on the instance created in
     * wechat(), and types 2 and 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayEvent(WechatPayEvent event) {
        switch (event.getType()) {
            case 1:
                if (event.isSuccess()) {
                    ToastUtils.show("微信支付成功");
                    // On success the main screen refreshes after a delay, and blind-box goods also
                    // trigger BlindBoxManager.
                    this.refreshMainUser();
                    this.handleBlindBoxPaid();
                } else {
                    ToastUtils.show("微信支付失败");
                }
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                if (this.wechatPay != null) {
                    this.wechatPay.pay();
                } else {
                    ToastUtils.show("微信支付失败，错误信息：生成预支付订单号错误");
                }
                break;
        }
    }

    /**
     * The pay-mode cache is not keyed by goods. Once it is saved, the same modes are shown
     * whatever goods is passed in, and the goods only matters for the first network request.
     */
    public final void loadPayModes(Goods g) {
        if (PayModeCache.get() != null) {
            this.showPayModes(PayModeCache.get());
            return;
        }
        this.payModeAdapter.setEmptyView(this.createPayModeLoadingView());
        ApiManager.getPayModes(g, new ApiManager.PayModeCallback() {
            @Override
            public void onFailure(String message) {
                // The retry view built by createPayModeRetryView reloads using the selected normal
                // goods, even if this call was made for a blind-box item.
                BuyVipV2Activity.this.payModeAdapter.setEmptyView(BuyVipV2Activity.this.createPayModeRetryView());
                ToastUtils.show("获取支付方式失败，错误信息：" + message);
            }

            @Override
            public void onSuccess(List<PayMode> list) {
                PayModeCache.save(list);
                BuyVipV2Activity.this.showPayModes(list);
            }
        });
    }

    // 生成订单
    public final void createOrder(Goods goods, PayMode mode) {
        try {
            if (UserManager.getUserInfo() == null) {
                ToastUtils.show("请登录后购买VIP会员");
                return;
            }
            // If mode.getConfig() returns null here, the resulting NullPointerException lands in
            // the outer catch and shows the generic failure toast.
            if (mode.getChannel().equals("faka") || mode.getType().equals("faka")) {
                this.openPayUrl(goods, mode.getConfig().getUrl(), true);
                return;
            }
            ApiManager.createOrder(goods, mode, new ApiManager.OrderCallback() {
                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message);
                }

                @Override
                public void onSuccess(Goods g, PayMode mode, String body) {
                    try {
                        BuyVipV2Activity.this.currentGoods = g;
                        BuyVipV2Activity.this.currentPayMode = mode;

                        // 先判断 alipay
                        if (mode.getType().equals("alipay")) {
                            // For a browser channel, the response body is expected as
                            // {"data":{"payUrl":...}}. The URL opens with pay set to false, so
                            // blind-box purchases are tracked through payVipEndTime.
                            if (mode.getChannel().equals("xunhupay")) {
                                JSONObject json = (JSONObject) JSON.parse(body);
                                json = json.getJSONObject("data");
                                String payUrl = json.getString("payUrl");
                                BuyVipV2Activity.this.openPayUrl(g, payUrl, false);
                                return;
                            }
                            if (mode.getChannel().equals("alipay")) {
                                // If the SDK helper is not ready, setup starts again and the user
                                // is asked to pick another mode. The order the server already
                                // created is not used.
                                if (!AlipayHelper.isAvailable()) {
                                    ApiManager.initAlipay();
                                    ToastUtils.show("该支付初始化失败，请选择其他支付方式");
                                    return;
                                }

                                // Here the "data" field is an encoded string rather than an
                                // object. DecodeUtils.decode turns it into JSON holding the trade
                                // fields that alipay() reads.
                                JSONObject json = (JSONObject) JSON.parse(body);
                                String data = json.getString("data");
                                data = DecodeUtils.decode(data);
                                json = (JSONObject) JSON.parse(data);
                                BuyVipV2Activity.this.alipay(json);
                                return;
                            }

                        }

                        // 先判断 wechat
                        if (mode.getType().equals("wechat")) {
                            // The xunhuweb and xunhupay channels are handled identically: both
                            // open data.payUrl in the browser.
                            if (mode.getChannel().equals("xunhuweb")) {
                                JSONObject json = (JSONObject) JSON.parse(body);
                                json = json.getJSONObject("data");
                                String payUrl = json.getString("payUrl");
                                BuyVipV2Activity.this.openPayUrl(g, payUrl, false);
                                return;
                            } else if (mode.getChannel().equals("xunhupay")) {
                                JSONObject json = (JSONObject) JSON.parse(body);
                                json = json.getJSONObject("data");
                                String payUrl = json.getString("payUrl");
                                BuyVipV2Activity.this.openPayUrl(g, payUrl, false);
                                return;
                            } else if (mode.getChannel().equals("wechat")) {
                                if (!WechatPayHelper.isAvailable()) {
                                    ApiManager.initWechatPay();
                                    ToastUtils.show("该支付初始化失败，请选择其他支付方式");
                                    return;
                                }
                                JSONObject json = (JSONObject) JSON.parse(body);
                                String data = json.getString("data");
                                data = DecodeUtils.decode(data);
                                json = (JSONObject) JSON.parse(data);
                                BuyVipV2Activity.this.wechat(json);
                                return;
                            }
                        }


                        // Any type and channel combination not matched above ends here without
                        // starting a payment.
                        ToastUtils.show("获取支付方式失败，请重试");

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.show("获取支付方式失败，请重试");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("支付失败，请重试");
        }

    }

    /**
     * Only goods whose name contains the blind-box keyword are passed on. A null currentGoods
     * means no server order has succeeded yet in this activity.
     */
    public final void handleBlindBoxPaid() {
        if (this.currentGoods != null && this.currentGoods.getName().contains("盲盒")) {
            BlindBoxManager.onPaySuccess(this);
        }
    }

    /**
     * The URL is percent-decoded as UTF-8 before parsing, and ACTION_VIEW hands it to whatever app
     * handles it, usually a browser. The pay argument is true only for the "faka" path, and only
     * false calls for blind-box goods record a start and snapshot the VIP end time.
     */
    public final void openPayUrl(Goods goods, String url, boolean pay) {
        try {
            url = URLDecoder.decode(url, "utf-8");
            String name = goods.getName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);

            if (!pay) {
                if (name.contains("盲盒")) {
                    BlindBoxManager.onPayStart(this);
                    // If the user info or VIP object is missing, this step fails, payVipEndTime
                    // stays -1, and refreshUserInfo will not detect the payment.
                    try {
                        this.payVipEndTime = UserManager.getUserInfo().getVip().getEndTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("打开浏览器失败，已复制支付链接，请自行打开浏览器进行支付");
            ClipboardUtils.copy(this, url);
        }
    }

    /**
     * The SDK callback may arrive on a non-UI thread, so the result is handled through
     * runOnUiThread before touching toasts or other activities. Blind-box handling runs before the
     * toast, and the user refresh runs only on success.
     */
    private void alipay(JSONObject json) {
        String outTradeNo = json.getString("tradeOrder");
        // 调用支付宝支付
        String price = json.getString("tradePrice");
        String subject = json.getString("tradeTitle");
        String body = json.getString("tradeBody");

        AlipayHelper.pay(this, price, subject, body, outTradeNo, new AlipayHelper.PayCallback() {
            @Override
            public void onResult(final boolean success) {
                BuyVipV2Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            BuyVipV2Activity.this.handleBlindBoxPaid();
                        }
                        ToastUtils.show((success ? "支付宝支付成功" : "支付宝支付失败"));
                        if (success) {
                            BuyVipV2Activity.this.refreshMainUser();
                        }
                    }
                });
            }
        });
    }

    /**
     * Kept as a field because the payment is completed later, when onWechatPayEvent receives a
     * type 4 event.
     */
    public WechatPay wechatPay;

    private void wechat(JSONObject json) {
        // 调用微信支付
        wechatPay = new WechatPay(this, json.getString("tradeTitle"), Float.parseFloat(json.getString("tradePrice")), json.getString("tradeOrder"));
        // pay() is not called here. It is called from onWechatPayEvent when a type 4 event arrives,
        // which is why the instance is kept in a field.
        this.wechatPay.requestPrepayOrder();
    }

    /**
     * The main screen refreshes its user info 3000 ms later, giving the server time to record the
     * purchase.
     */
    public final void refreshMainUser() {
        MainActivity.getInstance().refreshUserInfoDelayed(3000L);
    }

    /**
     * Called from initViews and from each successful poll in startVipPolling. When logged out, it
     * shows the login prompt with the default avatar and returns before any VIP checks.
     */
    public final void refreshUserInfo() {
        UserInfo userInfo = UserManager.getUserInfo();
        Integer defaultAvatar = R.drawable.avatar;
        if (userInfo == null) {
            // 未登录时显示登录提示
            this.tvTitle.setText("立即登录");
            this.tvSubTitle.setText("请登录后购买VIP会员");
            // set avatar
            Glide.with(this)
                    .load(defaultAvatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(this.ivAvatar);
            return;
        }
        // 判断用户已经支付了会员
        if (this.payVipEndTime != -1) {
            long vipEndTimePref = UserManager.getUserInfo().getVip().getEndTime();
            if (this.payVipEndTime != vipEndTimePref) {
                if (this.payPopupView != null) {
                    if (this.payPopupView.isShow()) {
                        this.payPopupView.dismiss();
                    }
                }
                // 处理盲盒

                this.handleBlindBoxPaid();
                this.payVipEndTime = -1;

            }
        }
        // An empty avatar URL falls back to the bundled default. Both paths apply the same
        // centre-crop and circle transform.
        String vipAvatarUrl = UserManager.getAvatarUrl();
        if (!TextUtils.isEmpty(vipAvatarUrl)) {
            Glide.with(this)
                    .load(vipAvatarUrl)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(this.ivAvatar);
        } else {
            Glide.with(this)
                    .load(defaultAvatar)
                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                    .into(this.ivAvatar);
        }
        this.tvTitle.setText(UserManager.getNickname(true));
        this.tvSubTitle.setText("到期时间：" + UserManager.getUserInfo().getVip().getEndDate());
    }

    // 设置原始价格显示
    public final void selectBoxGoods(int position) {
        if (this.blindBoxGoodsAdapter.getItemCount() >= position) {
            this.blindBoxGoodsAdapter.setSelectedPosition(position);
            this.blindBoxGoodsAdapter.notifyDataSetChanged();
            this.tvPay.setText("立即支付" + this.blindBoxGoodsAdapter.getData().get(position).getPrice() + "元");
            this.tvOriginalPrice.setText(Html.fromHtml("<s>" + "原价" + this.blindBoxGoodsAdapter.getData().get(position).getOriginalPrice() + "</s>"));
            this.tvOriginalPrice.setVisibility(View.VISIBLE);
        }
    }

    // 设置原始价格显示
    public final void selectNormalGoods(int position) {
        if (this.normalGoodsAdapter.getItemCount() >= position) {
            this.normalGoodsAdapter.setSelectedPosition(position);
            this.normalGoodsAdapter.notifyDataSetChanged();
            this.tvPay.setText("立即支付" + this.normalGoodsAdapter.getData().get(position).getPrice() + "元");
            this.tvOriginalPrice.setText(Html.fromHtml("<s>" + "原价" + this.normalGoodsAdapter.getData().get(position).getOriginalPrice() + "</s>"));
            this.tvOriginalPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the selected goods from the adapter that matches currentTab and the selected pay mode.
     * With an empty adapter, get throws IndexOutOfBoundsException, which the catch turns into a
     * toast, so pressing pay before data loads never crashes.
     */
    public final void startPay() {
        try {
            if (this.currentTab == TAB_NORMAL) {
                int p = this.normalGoodsAdapter.getSelectedPosition();
                Goods goods = this.normalGoodsAdapter.getData().get(p);
                int pm = this.payModeAdapter.getSelectedPosition();
                PayMode mode = this.payModeAdapter.getData().get(pm);
                this.createOrder(goods, mode);
            } else if (this.currentTab == TAB_BLIND_BOX) {
                int p = this.blindBoxGoodsAdapter.getSelectedPosition();
                Goods goods = this.blindBoxGoodsAdapter.getData().get(p);
                int pm = this.payModeAdapter.getSelectedPosition();
                PayMode mode = this.payModeAdapter.getData().get(pm);
                this.createOrder(goods, mode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show("获取支付方式失败，请重试");
        }
    }

    /**
     * Moves the pager when it exists and restyles every tab. In each tab LinearLayout, TextView
     * children become gold when selected and grey otherwise. Any other child acts as the indicator
     * and is shown only under the selected tab.
     */
    public void selectTab(int index) {
        // switch viewpager
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(index, false);
        }

        // 选中的标签高亮显示，未选中的置灰并隐藏指示条
        for (int i = 0; i < this.tabViews.size(); i++) {
            View v = this.tabViews.get(i);
            if (v instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) v;
                for (int j = 0; j < layout.getChildCount(); j++) {
                    View child = layout.getChildAt(j);
                    if (child instanceof TextView) {
                        TextView tv = (TextView) child;
                        if (i == index) {
                            tv.setTextColor(Color.parseColor("#FFE3BF6E"));
                        } else {
                            tv.setTextColor(Color.parseColor("#CDCDCD"));
                        }
                    } else {
                        if (i == index) {
                            child.setBackgroundResource(R.drawable.bg_gradient_header);
                            child.setVisibility(View.VISIBLE);
                        } else {
                            child.setVisibility(View.GONE);
                            child.setBackgroundResource(R.drawable.bg_gradient_header);
                        }
                    }
                }
            }
        }
    }

    /**
     * An unrecognised view id keeps index 0, so such clicks fall back to the normal page.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = 0;
            if (view.getId() == R.id.tab_normal) {
                index = TAB_NORMAL;
            } else if (view.getId() == R.id.tab_packet) {
                index = TAB_BLIND_BOX;
            }
            BuyVipV2Activity.this.selectTab(index);
        }
    };

    /**
     * Goes through exitActivity so the main screen also gets a delayed user refresh on back.
     */
    @Override
    public void onBackPressed() {
        this.exitActivity();
    }

    /**
     * POSTING mode runs on the thread that posted the event. It acts only when payVipEndTime holds
     * exactly this value and ignores the event otherwise.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPaySucceedEvent(PaySucceedEvent e) {
        if (this.payVipEndTime == 8888888888L) {
            BlindBoxManager.onPaySuccess(this);
        }
    }

    /**
     * Order matters: the EventBus subscription exists before any payment can start, initViews
     * creates the adapters that loadGoods fills, and polling starts last so refreshUserInfo finds
     * its views ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_pay_v2_super_vip);
        // 注册EventBus
        EventBus.getDefault().register(this);
        this.initViews();
        this.loadGoods();
        this.startVipPolling();

    }

    /**
     * Unregistering stops further pay events from reaching this activity. The polling thread ends
     * on its own once isFinishing returns true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 取消EventBus注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * The entered code is trimmed before it is sent. The loading popup is dismissed on both
     * success and failure if it is still showing, and success schedules a refresh of the main
     * screen's user info.
     */
    public final void showRedeemDialog() {
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.isDestroyOnDismiss(true);
        builder.autoOpenSoftInput(Boolean.TRUE);
        builder.hasShadowBg(null);

        OnInputConfirmListener listener = new OnInputConfirmListener() {
            @Override
            public void onConfirm(String input) {
                final BasePopupView loading = new XPopup.Builder(BuyVipV2Activity.this).asLoading("正在激活中...");
                loading.show();
                ApiManager.activateCode(input.trim(), new ApiManager.ActivateCallback() {
                    @Override
                    public void onFailure(String message) {
                        if (loading.isShow()) {
                            loading.dismiss();
                        }
                        ToastUtils.show(message);
                    }

                    @Override
                    public void onSuccess() {
                        if (loading.isShow()) {
                            loading.dismiss();
                        }
                        ToastUtils.show("激活成功");
                        BuyVipV2Activity.this.refreshMainUser();

                    }
                });
            }
        };
        builder.asInputConfirm("激活码兑换", null, null,
                "请输入" + getString(R.string.app_name) + "激活码",
                listener).show();
    }

    /**
     * The main screen's user info refreshes 1000 ms after this screen closes, then the activity
     * finishes.
     */
    public void exitActivity() {
        MainActivity.getInstance().refreshUserInfoDelayed(1000L);
        this.finish();
    }

    /**
     * The view is inflated against rvNormalGoods without attaching, so its layout params fit the
     * list when the adapter uses it as the empty view. Clicking it reruns loadGoods, which checks
     * the cache again.
     */
    public final View createGoodsRetryView() {
        View view = LayoutInflater.from(this).inflate(2131493021, this.rvNormalGoods, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGoods();
            }
        });
        return view;
    }

    public final View createGoodsLoadingView() {
        return LayoutInflater.from(this).inflate(2131493022, this.rvNormalGoods, false);
    }

    public final View createPayModeRetryView() {
        View view = LayoutInflater.from(this).inflate(2131493027, this.rvPayMode, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the selected item on the normal page regardless of currentTab. Pay modes
                // are not tied to goods in the cache, so the result is the same list either way.
                if (normalGoodsAdapter.getData().get(normalGoodsAdapter.getSelectedPosition()) != null) {
                    loadPayModes(normalGoodsAdapter.getData().get(normalGoodsAdapter.getSelectedPosition()));
                }
            }
        });
        return view;
    }

    public final View createPayModeLoadingView() {
        return LayoutInflater.from(this).inflate(2131493028, this.rvPayMode, false);
    }

    /**
     * Every three seconds until the activity is finishing, this logs in again using the stored
     * account or device id and then passes the returned user to refreshUserInfo, which is how
     * browser payments are noticed. An interrupted sleep is only logged and the loop goes on. For
     * any other login type the loop only sleeps.
     */
    public final void startVipPolling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!BuyVipV2Activity.this.isFinishing()) {
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (UserManager.getLoginType() == UserManager.LOGIN_TYPE_ACCOUNT) {
                        ApiManager.login(UserManager.LOGIN_TYPE_ACCOUNT, UserManager.getAccount(), "", new ApiManager.UserInfoCallback() {
                            @Override
                            public void onFailure(String message) {
                            }

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                UserManager.saveUserInfo(userInfo);
                                BuyVipV2Activity.this.refreshUserInfo();
                            }
                        });
                        // Skips the device check, so each pass makes at most one login request.
                        continue;
                    }
                    if (UserManager.getLoginType() == UserManager.LOGIN_TYPE_DEVICE) {
                        ApiManager.login(UserManager.LOGIN_TYPE_DEVICE, UserManager.getDeviceId(), "", new ApiManager.UserInfoCallback() {
                            @Override
                            public void onFailure(String message) {
                            }

                            @Override
                            public void onSuccess(UserInfo userInfo) {
                                UserManager.saveUserInfo(userInfo);

                                BuyVipV2Activity.this.refreshUserInfo();
                            }
                        });
                    }
                }
            }
        }).start();
    }
}
