/*
 * Splits a version string into dot-separated segments, one per call to next(). Each segment is
 * read as a leading run of digits plus a suffix made of the rest. For example, "12rc1.3" yields 12
 * with "rc1", then 3 with "", and then next() returns false.
 */
package com.dravivio.utils;

public class VersionParser {
    private final String versionString;
    private int position;
    private final int length;
    private int numericValue;
    private String suffix;
    private boolean hasSegment;

    public VersionParser(final String versionString) {
        if (versionString == null) {
            throw new IllegalArgumentException("versionString is null");
        }
        this.versionString = versionString;
        length = versionString.length();
    }

    public int getNumericValue() {
        return numericValue;
    }

    public String getSuffix() {
        return suffix;
    }

    public boolean next() {
        numericValue = 0;
        suffix = "";
        hasSegment = false;

        // At the end of the string, next() returns false with 0 and an empty suffix. So an empty
        // string has no segments, and a trailing dot, as in "1.", adds none.
        if (position >= length) {
            return false;
        }

        hasSegment = true;
        char c;

        while (position < length && (c = versionString.charAt(position)) >= '0' && c <= '9') {
            numericValue *= 10;
            final int digit = c - '0';
            numericValue += digit;
            position++;
        }

        int suffixStart = position;
        // Everything after the digits up to the next dot is the suffix, including further digits,
        // so "2b3" gives 2 and "b3".
        while (position < length && versionString.charAt(position) != '.') {
            position++;
        }

        suffix = versionString.substring(suffixStart, position);

        if (position < length) {
            // skip '.'
            position++;

        }

        return true;
    }
}
