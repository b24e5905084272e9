/*
 * Parses the raw result map of an auth call. resultStatus is read straight from the map. The
 * "result" string is split on "&" into key=value pairs, and only result_code and auth_code are
 * kept. Any field whose map, result string or key is absent stays null.
 */
package com.ali.auth;

import java.util.Map;

/**
 * The result map of an Alipay auth call: resultStatus, plus resultCode and authCode read from the
 * "k=v&k=v" result string.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) return;
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a value that holds '=' stays whole. Pairs
            // without '=' are skipped, and a repeated key keeps its last value. For example,
            // "auth_code={ab=c}" with removeBrackets gives "ab=c".
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = removeBrackets(pair.substring(eq + 1), removeBrackets);
            if (key.equals("result_code")) resultCode = value;
            else if (key.equals("auth_code")) authCode = value;
        }
    }

    private String removeBrackets(String value, boolean remove) {
        if (remove && value.startsWith("{")) value = value.substring(1);
        if (remove && value.endsWith("}")) value = value.substring(0, value.length() - 1);
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
