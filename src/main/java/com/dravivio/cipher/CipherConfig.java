package com.dravivio.cipher;

/**
 * Per-position shifts of the bundled key's encoding. The real values are not part of this source
 * (GUIDE.md: hidden strings), so no shift is configured and CipherUtil leaves the key as stored.
 */
public class CipherConfig {

    public static int[] shiftOffsets = new int[0];

    public static int[] shiftDirections = new int[0];
}
