/*
 * Talks to the app's HTTP API for goods, pay modes, orders, code activation, login and pay-SDK
 * config. Each public method hands call() a path, a reply handler and alternating name/value
 * pairs. call() posts them as a form on a new thread, parses the JSON reply and delivers success
 * or failure on the main thread. The two init methods pass the fetched credentials to AlipayHelper
 * and WechatPayHelper and ignore failures.
 */
package com.priraro.parser.manager;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priraro.parser.bean.Goods;
import com.priraro.parser.bean.PayMode;
import com.priraro.parser.bean.UserInfo;
import com.priraro.parser.pay.alipay.AlipayHelper;
import com.priraro.parser.pay.wechat.WechatPayHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.function.Consumer;

/** Client of the app's API: HTTP on a background thread, callbacks on the main thread. */
public class ApiManager {
    /** The API's base address: this machine, where the stand-in server listens. */
    public static final String BASE_URL = "http://127.0.0.1:8765/";

    /**
     * Main-looper handler: every callback is posted here, so callers may touch views in onSuccess
     * and onFailure.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onFailure(String message);
    }

    public interface GoodsCallback extends Callback {
        void onSuccess(List<Goods> list);
    }

    public interface PayModeCallback extends Callback {
        void onSuccess(List<PayMode> list);
    }

    public interface OrderCallback extends Callback {
        void onSuccess(Goods goods, PayMode mode, String body);
    }

    public interface ActivateCallback extends Callback {
        void onSuccess();
    }

    public interface UserInfoCallback extends Callback {
        void onSuccess(UserInfo userInfo);
    }

    public static void getGoodsList(GoodsCallback callback) {
        // The reply's data array is mapped onto Goods by field name.
        call("goods", callback, reply -> callback.onSuccess(reply.getJSONArray("data").toJavaList(Goods.class)));
    }

    public static void getPayModes(Goods goods, PayModeCallback callback) {
        call("paymodes", callback, reply -> callback.onSuccess(reply.getJSONArray("data").toJavaList(PayMode.class)),
                "goodsId", goods.getId());
    }

    public static void createOrder(Goods goods, PayMode mode, OrderCallback callback) {
        // onSuccess gets the whole reply as a JSON string, not just data, and goods and mode are
        // passed back unchanged; the account is "" when logged out.
        call("order", callback, reply -> callback.onSuccess(goods, mode, reply.toJSONString()), "goodsId", goods.getId(),
                "type", mode.getType(), "channel", mode.getChannel(), "account", UserManager.getAccount());
    }

    public static void activateCode(String code, ActivateCallback callback) {
        call("activate", callback, reply -> callback.onSuccess(), "code", code, "account", UserManager.getAccount());
    }

    public static void login(int type, String account, String password, UserInfoCallback callback) {
        call("login", callback, reply -> callback.onSuccess(reply.getObject("data", UserInfo.class)), "type", type,
                "account", account, "password", password);
    }

    public static void initAlipay() {
        // The failure handler does nothing, so when the config request fails AlipayHelper is never
        // initialised and its isAvailable stays false.
        call("config/alipay", message -> {}, reply -> {
            JSONObject config = reply.getJSONObject("data");
            AlipayHelper.init(config.getString("appId"), config.getString("privateKey"));
        });
    }

    public static void initWechatPay() {
        // As in initAlipay, a failed request leaves WechatPayHelper with a null api, so it reports
        // unavailable.
        call("config/wechat", message -> {}, reply -> {
            JSONObject config = reply.getJSONObject("data");
            WechatPayHelper.init(config.getString("appId"), config.getString("partnerId"));
        });
    }

    /**
     * Posts the name/value pairs as a form to the API. A reply with code 0 goes to onSuccess, any
     * other reply or a network error to callback.onFailure.
     */
    public static void call(String path, Callback callback, Consumer<JSONObject> onSuccess, Object... params) {
        // Each request runs on its own thread with no queueing, so replies to overlapping calls
        // may arrive in any order.
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                // Pairs are read two at a time: ("goodsId", 3, "type", "a b") becomes
                // goodsId=3&type=a+b. Only values are encoded, a null value is sent as the text
                // null, and an odd count throws and is reported as a network error.
                for (int i = 0; i < params.length; i += 2) {
                    form.append(i == 0 ? "" : "&").append(params[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
                // Enabling output makes the request a POST once the stream is opened.
                connection.setDoOutput(true);
                connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
                String body;
                try (InputStream in = connection.getInputStream()) {
                    // The \A delimiter makes next() return the whole stream; an empty body throws
                    // NoSuchElementException and ends in the catch.
                    body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                }
                JSONObject reply = JSON.parseObject(body);
                // getIntValue yields 0 when code is missing, so a reply without a code counts as
                // success.
                if (reply.getIntValue("code") == 0) {
                    MAIN.post(() -> onSuccess.accept(reply));
                } else {
                    MAIN.post(() -> callback.onFailure(reply.getString("msg")));
                }
            } catch (Exception e) {
                // Also reached on HTTP error statuses, where getInputStream throws, and on a body
                // that is not JSON.
                MAIN.post(() -> callback.onFailure("网络错误：" + e.getMessage()));
            }
        }).start();
    }
}
