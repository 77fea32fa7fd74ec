package com.dravivio.cipher;

import com.dravivio.utils.CommonUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hash shared with the server: HMAC-SHA256 of the data under the key, in lower-case hex.
 */
public class Hasher {

    public static String hash(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Key and data are both taken as UTF-8 bytes, and the server must use the same bytes for
        // the hex digests to match. A null key or data throws.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return CommonUtils.toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }
}
