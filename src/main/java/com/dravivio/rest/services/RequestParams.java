package com.dravivio.rest.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of the rest services' requests.
 */
public class RequestParams {

    public static class ContactParams {
        /** @param type "i" for an incoming call, "o" for an outgoing one */
        public static Map<String, String> buildSearchParams(long phone, String type) {
            Map<String, String> params = new HashMap<>();
            params.put("phone", String.valueOf(phone));
            params.put("type", type);
            return params;
        }
    }
}
