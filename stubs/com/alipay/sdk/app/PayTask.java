/*
 * Stand-in for Alipay's billing SDK, whose pay call waits on Alipay's app or web page, which
 * can't run here. Every payment answers unpaid (resultStatus 6001, the user cancelled) unless a
 * test's own call to answerWith set another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void answerWith(String status) {
        resultStatus = status;
    }

    /**
     * Ignores orderInfo and showLoading, which Alipay's real payV2 uses.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
