package com.dravivio.cipher;

/**
 * Decoder of the bundled app key. It has no working decoder (GUIDE.md: hidden strings): the stored
 * text is handed back unchanged, so the same text is sent to the server and used for the secret
 * check.
 */
public class CipherUtil {

    public String decryptKey(String encoded, int[] shiftOffsets, int[] shiftDirections) {
        return encoded;
    }
}
