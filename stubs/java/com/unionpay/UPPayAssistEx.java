// Stand-in for UnionPay's payment SDK call, written from BasePayActivity's needs only (not the
// library's code). Payment is a billing service that can't be had here: every payment answers
// pay_result "cancel" (unpaid) unless a test sets another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UPPayAssistEx {

    public static final String PAY_RESULT = "pay_result";

    /** Receives the answer as result data: PAY_RESULT is "success", "fail" or "cancel". */
    public interface OnPayResult {
        void onPayResult(Intent data);
    }

    private static volatile String payResult = "cancel";

    /** For tests only: the pay_result later payments answer ("success" paid, "cancel" unpaid). */
    public static void setPayResultForTest(String result) {
        payResult = result;
    }

    /** Pays the order of transaction number tn; the answer arrives later on the main thread. */
    public static void startPay(Activity activity, String tn, final OnPayResult callback) {
        // The activity and tn are ignored here. The SDK opens UnionPay's payment screen and
        // answers through onActivityResult.
        final Intent data = new Intent().putExtra(PAY_RESULT, payResult);
        new Handler(Looper.getMainLooper()).post(() -> callback.onPayResult(data));
    }
}
