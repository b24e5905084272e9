/*
 * Builds the parameter map of an auth request, turns it into a query string and signs it.
 * buildOrderParam writes the keys in insertion order with URL-encoded values. getSign sorts the
 * keys and signs the raw values instead. Both read the same map, so the signature covers only what
 * the map held when getSign ran.
 */
package com.ali.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and signs the parameter string of an Alipay auth request.
 */
public class OrderInfoUtil2_0 {

    /**
     * @param authType 2 (AliAuth.AUTH_LOGIN) asks for a login, anything else for account access
     */
    public static Map<String, String> buildAuthInfoMap(int authType, String pid, String appId, String targetId, boolean rsa2) {
        // The LinkedHashMap keeps insertion order, and buildOrderParam writes the parameters in
        // that order.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("app_id", appId);
        map.put("pid", pid);
        map.put("apiname", "com.alipay.account.auth");
        map.put("methodname", "alipay.open.auth.sdk.code.get");
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        // Only 2 gives "LOGIN"; 1, 0 or any other value gives "AUTHACCOUNT".
        map.put("auth_type", authType == 2 ? "LOGIN" : "AUTHACCOUNT");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return map;
    }

    /** "k=v&k=v" with URL-encoded values, in the map's order. */
    public static String buildOrderParam(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    /**
     * Signs the keys-sorted, unencoded "k=v&k=v" string with the PKCS8 Base64 private key
     * (SHA256withRSA when rsa2, else SHA1withRSA) and returns "sign=" plus the URL-encoded signature.
     */
    public static String getSign(Map<String, String> map, String privateKey, boolean rsa2) {
        List<String> keys = new ArrayList<>(map.keySet());
        // Sorting makes the signed text independent of map order. For example, "apiname" comes
        // before "app_id" because 'i' sorts before 'p'.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) sb.append('&');
            // Values are signed unencoded, unlike buildOrderParam. A null value is appended as the
            // text "null".
            sb.append(key).append('=').append(map.get(key));
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(sb.toString().getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on one line. It is then URL-encoded because Base64 may
            // contain '+', '/' and '='.
            return "sign=" + encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Bad Base64, a key that is not PKCS8 RSA, or an unavailable algorithm all surface as
            // this one exception.
            throw new IllegalArgumentException("cannot sign with the given key", e);
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns spaces into '+'. A null value throws inside encode, and that is
            // rethrown as IllegalStateException, so every map value must be non-null for
            // buildOrderParam.
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
