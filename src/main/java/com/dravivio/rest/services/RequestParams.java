package com.dravivio.rest.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Form parameters of the server's requests.
 */
public class RequestParams {

    public static class UserParams {

        public static Map<String, String> buildRegisterParams(String androidId, String token, String appKey) {
            Map<String, String> params = new HashMap<>();
            params.put("android_id", androidId);
            params.put("token", token);
            params.put("app_key", appKey);
            return params;
        }
    }

    public static class ContactParams {

        /**
         * @param phone the digits of the international number
         * @param type  the call's direction, "i" (incoming) or "o" (outgoing)
         */
        public static Map<String, String> buildSearchParams(long phone, String type) {
            Map<String, String> params = new HashMap<>();
            // A long holds no + or leading zeros, so the phone goes out as bare digits, for
            // example 4930123456.
            params.put("phone", String.valueOf(phone));
            params.put("type", type);
            return params;
        }
    }
}
