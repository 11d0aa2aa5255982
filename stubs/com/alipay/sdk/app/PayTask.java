// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): with no payment service on
// this machine it answers unpaid (result status 6001, cancelled by the user); only a test's own call of
// setPaidForTest makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean paid) {
        PayTask.paid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        return result;
    }
}
