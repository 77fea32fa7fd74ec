package com.dravivio.cipher;

/**
 * Per-position shifts of the bundled key's encoding: none is configured, so the bundled key is
 * passed on undecoded.
 */
public class CipherConfig {

    /**
     * Empty, so no position of the key is shifted.
     */
    public static int[] shiftOffsets = new int[0];

    public static int[] shiftDirections = new int[0];
}
