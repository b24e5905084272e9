// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (no payment service here): the user
// leaves the cashier unpaid (resultStatus 6001) unless a test sets nextResultStatus for the next
// payment. The result map is shaped as the SDK's: resultStatus, result, memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test hook: the status the next payV2 answers with ("9000" paid, "4000" failed ...), then cleared. */
    public static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * showPayLoading is ignored and no cashier opens; the SDK's payV2 blocks until the user leaves
     * its cashier.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? paidResult(orderInfo) : "");
        result.put("memo", memo(status));
        return result;
    }

    /** The trade the order string describes (its app_id and biz_content), as the SDK reports a paid one. */
    private static String paidResult(String orderInfo) {
        String biz = param(orderInfo, "biz_content").trim();
        String inner = biz.startsWith("{") && biz.endsWith("}") ? biz.substring(1, biz.length() - 1).trim() : "";
        return "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\",\"app_id\":\""
                + param(orderInfo, "app_id") + "\"" + (inner.isEmpty() ? "" : "," + inner) + "}}";
    }

    /** A parameter of a signed request string (key=value pairs joined by '&', values URL-encoded). */
    static String param(String info, String key) {
        for (String pair : info.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(key)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return pair.substring(eq + 1);
                }
            }
        }
        return "";
    }

    static String memo(String status) {
        switch (status) {
            case "9000": return "";
            case "8000": return "正在处理中";
            case "4000": return "订单支付失败";
            case "5000": return "重复请求";
            case "6001": return "用户中途取消";
            case "6002": return "网络连接出错";
            default: return "支付结果未知";
        }
    }
}
