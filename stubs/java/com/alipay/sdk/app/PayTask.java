// Stand-in for Alipay's SDK payment call (PayTask.payV2), written from BasePayActivity's needs only
// (not the library's code). Payment is a billing service that can't be had here: every payment
// answers resultStatus "6001" (cancelled, unpaid) unless a test sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile String resultStatus = "6001";

    /** For tests only: the resultStatus later payments answer ("9000" paid, "6001" cancelled). */
    public static void setResultStatusForTest(String status) {
        resultStatus = status;
    }

    public PayTask(Activity activity) {
    }

    /** Runs on a background thread; answers a map holding "resultStatus". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo is ignored; Alipay's map also holds "result" and "memo".
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        return result;
    }
}
