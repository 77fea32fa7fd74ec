/*
 * Orders version strings segment by segment using VersionParser, comparing each dot-separated
 * segment by its leading number first and then by its suffix. A segment without a suffix ranks
 * above one with a suffix, so "1.0" sorts after "1.0beta". Missing trailing segments count as
 * zero, so "1.0.0" equals "1".
 */
package com.dravivio.utils;

import java.util.Comparator;

public class VersionComparator implements Comparator<Object> {

    @Override
    public int compare(final Object obj1, final Object obj2) {
        // Both arguments must be Strings: anything else throws ClassCastException, and null makes
        // VersionParser throw IllegalArgumentException.
        final String versionString1 = (String) obj1;
        final String versionString2 = (String) obj2;

        final VersionParser parser1 = new VersionParser(versionString1);
        final VersionParser parser2 = new VersionParser(versionString2);
        while (parser1.next()) {
            if (parser2.next()) {
                final int num1 = parser1.getNumericValue();
                final String suffix1 = parser1.getSuffix();
                final int num2 = parser2.getNumericValue();
                final String suffix2 = parser2.getSuffix();
                // Numbers compare as ints, not as text, so "1.10" sorts after "1.9".
                if (num1 < num2) {
                    return -1;
                } else if (num1 > num2) {
                    return 1;
                } else {
                    final boolean v1IsEmpty = suffix1.length() == 0;
                    final boolean v2IsEmpty = suffix2.length() == 0;
                    if (v1IsEmpty && v2IsEmpty) {
                        // Both empty, compare next segment.
                    } else if (v1IsEmpty) {
                        return 1;
                    } else if (v2IsEmpty) {
                        return -1;
                    } else {
                        // Two non-empty suffixes compare lexically, so "alpha" comes before
                        // "beta".
                        final int suffixResult = suffix1.compareTo(suffix2);
                        if (suffixResult != 0) {
                            return suffixResult;
                        }
                    }
                }
            } else {
                // End of version2 reached. Have to determine whether version1 is now empty too.
                do {
                    // The segment already loaded by the outer while is checked first. Any
                    // remaining non-zero number or suffix makes version1 larger; if the rest is
                    // all zeros, the versions are equal.
                    final int num1 = parser1.getNumericValue();
                    final String suffix1 = parser1.getSuffix();
                    if ((num1 != 0) || (suffix1.length() != 0)) {
                        return 1;
                    }
                } while (parser1.next());
                return 0;
            }

        }
        if (parser2.next()) {
            // End of version1 reached. Have to determine whether version2 is now empty too.
            do {
                // This mirrors the case above: any remaining non-zero segment of version2 makes it
                // larger, and zeros alone leave the versions equal.
                final int num2 = parser2.getNumericValue();
                final String suffix2 = parser2.getSuffix();
                if ((num2 != 0) || (suffix2.length() != 0)) {
                    return -1;
                }
            } while (parser2.next());
        }
        return 0;

    }

}
