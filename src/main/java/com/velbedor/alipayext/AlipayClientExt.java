/*
 * Joins the caller's order fields with the fixed partner and seller ids into one quoted key=value
 * string. It then hands that string to PayTask.payV2 on a new thread and sends the returned
 * resultStatus back to the listener through the activity's UI thread.
 */
package com.velbedor.alipayext;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays through Alipay off the UI thread and tells the listener the outcome on the UI thread:
 * 9000 success, 8000 still being processed, any other status a failure.
 */
public class AlipayClientExt {

    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    private static final String SELLER_ID = "YOUR_ALIPAY_SELLER_ID";

    private final Activity activity;
    private final AlipayListenerExt listener;

    public AlipayClientExt(Activity activity, AlipayListenerExt listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String subject, String body, String totalFee, String orderId,
            String notifyUrl) {
        // Each value is wrapped in double quotes and the pairs are joined with &. The fixed
        // service, payment_type and _input_charset pairs close the string, so a totalFee of "6.00"
        // becomes total_fee="6.00" in the middle.
        final String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER_ID
                + "\"&out_trade_no=\"" + orderId + "\"&subject=\"" + subject
                + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
                + "\"&notify_url=\"" + notifyUrl
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // payV2 blocks until the payment ends, so it runs on a fresh thread, and every call to pay
        // starts its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // If the returned map has no resultStatus, status is null, matches neither code
                // and reaches the listener as fail(null).
                final String status = result.get("resultStatus");
                // The hop back to the UI thread is why listeners may touch views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(status)) {
                            listener.success();
                        } else if ("8000".equals(status)) {
                            listener.dealing();
                        } else {
                            listener.fail(status);
                        }
                    }
                });
            }
        }).start();
    }
}
