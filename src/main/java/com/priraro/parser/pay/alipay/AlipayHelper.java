/*
 * init stores the app id and Base64 private key that ApiManager.initAlipay fetches. pay builds a
 * signed order string with orderInfo and hands it to the SDK's PayTask on a new thread. orderInfo
 * collects the request parameters in key order, signs their unencoded joined text with
 * SHA256withRSA and returns the URL-encoded form with the signature appended last.
 */
package com.priraro.parser.pay.alipay;

import android.app.Activity;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Pays through the Alipay SDK with an order string signed (RSA2) on the device. */
public class AlipayHelper {
    private static String appId;
    private static String privateKey;

    public interface PayCallback {
        void onResult(boolean success);
    }

    public static void init(String appId, String privateKey) {
        AlipayHelper.privateKey = privateKey;
        AlipayHelper.appId = appId;
    }

    public static boolean isAvailable() {
        return appId != null && privateKey != null;
    }

    /** Runs the payment off the main thread; the callback gets whether the result status is 9000. */
    public static void pay(Activity activity, String price, String subject, String body, String outTradeNo,
            PayCallback callback) {
        // payV2 blocks until the Alipay flow ends, hence the thread; the callback also runs on
        // this thread, not the main one.
        new Thread(() -> {
            boolean success = false;
            try {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo(price, subject, body, outTradeNo), true);
                // Any other status, or any exception such as a missing key, reports false.
                success = "9000".equals(result.get("resultStatus"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onResult(success);
        }).start();
    }

    /** The app-payment order string: the sorted parameters, URL-encoded, and their RSA2 signature. */
    static String orderInfo(String price, String subject, String body, String outTradeNo) throws Exception {
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", outTradeNo);
        biz.put("total_amount", price);
        biz.put("subject", subject);
        biz.put("body", body);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        // TreeMap keeps the keys in alphabetical order, the order that both the signed text and
        // the encoded string use.
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", appId);
        params.put("biz_content", biz.toJSONString());
        params.put("charset", "utf-8");
        params.put("format", "json");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        // Local time in the device's default zone; the locale only fixes how the digits are
        // written.
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        StringBuilder content = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Signed text: raw values joined by &, as in
            // app_id=...&biz_content={...}&charset=utf-8, with no trailing &.
            content.append(content.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            // Every encoded pair ends with &, so sign= can be appended directly at the end.
            encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        // The key must be Base64 of a PKCS#8 RSA key; a malformed one throws out of orderInfo.
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
        signature.update(content.toString().getBytes("UTF-8"));
        // NO_WRAP keeps line breaks out of the signature before it is URL-encoded.
        String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        return encoded.append("sign=").append(URLEncoder.encode(sign, "UTF-8")).toString();
    }
}
