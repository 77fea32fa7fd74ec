package com.dravivio.cipher;

/**
 * Decoder of the bundled app key: the key is passed on undecoded, so the same text is sent to the
 * server and used for the secret check.
 */
public class CipherUtil {

    /**
     * Both shift arrays are ignored, and encoded is returned unchanged, null included.
     */
    public String decryptKey(String encoded, int[] shiftOffsets, int[] shiftDirections) {
        return encoded;
    }
}
