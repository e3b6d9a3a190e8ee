// Stand-in for the Alipay SDK (com.alipay.sdk.app): nothing is ever paid; every payment answers
// "6001" (cancelled by the user). Only a test may set resultStatus, by reflection, to play another
// answer (e.g. "9000", paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
