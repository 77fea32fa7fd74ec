/*
 * Keeps a fixed table that maps three-digit numeric codes to two-letter region codes, and looks up
 * the region for a code. The static initializer fills the list once when the class loads, then
 * sorts it by code. getRegion depends on that order, because findEntry does a binary search using
 * a probe entry that carries only the code. Each entry also holds an integer type and an optional
 * language tag, which the lookup ignores. Several codes map to the same region, and a code that is
 * not in the table gives an empty string.
 */
package com.dravivio.utils;

import java.util.ArrayList;
import java.util.Collections;

public final class CountryCodes {

    private static final String TAG = CountryCodes.class.getSimpleName();
    /**
     * Shared by all lookups. It must stay sorted by code because findEntry binary-searches it, so
     * any entry added later needs the list sorted again.
     */
    private static final ArrayList<CountryEntry> entries;

    static {
        // The capacity of 240 only presizes the backing array; adding more entries just grows the
        // list.
        entries = new ArrayList<CountryEntry>(240);
        // Rows built with three arguments get a null language. The four-argument form adds a
        // language tag; for example, 204 maps to region "nl" with language "nl".
        entries.add(new CountryEntry(202, "gr", 2));
        entries.add(new CountryEntry(204, "nl", 2, "nl"));
        entries.add(new CountryEntry(206, "be", 2));
        entries.add(new CountryEntry(208, "fr", 2, "fr"));
        entries.add(new CountryEntry(212, "mc", 2));
        entries.add(new CountryEntry(213, "ad", 2));
        entries.add(new CountryEntry(214, "es", 2, "es"));
        entries.add(new CountryEntry(216, "hu", 2));
        entries.add(new CountryEntry(218, "ba", 2));
        entries.add(new CountryEntry(219, "hr", 2));
        entries.add(new CountryEntry(220, "rs", 2));
        entries.add(new CountryEntry(222, "it", 2, "it"));
        entries.add(new CountryEntry(225, "va", 2, "it"));
        entries.add(new CountryEntry(226, "ro", 2));
        entries.add(new CountryEntry(228, "ch", 2, "de"));
        entries.add(new CountryEntry(230, "cz", 2, "cs"));
        entries.add(new CountryEntry(231, "sk", 2));
        entries.add(new CountryEntry(232, "at", 2, "de"));
        entries.add(new CountryEntry(234, "gb", 2, "en"));
        // Two codes can share a region: 234 and 235 both give "gb", so a reverse lookup by region
        // would match more than one row.
        entries.add(new CountryEntry(235, "gb", 2, "en"));
        entries.add(new CountryEntry(238, "dk", 2));
        entries.add(new CountryEntry(240, "se", 2, "sv"));
        entries.add(new CountryEntry(242, "no", 2));
        entries.add(new CountryEntry(244, "fi", 2));
        entries.add(new CountryEntry(246, "lt", 2));
        entries.add(new CountryEntry(247, "lv", 2));
        entries.add(new CountryEntry(248, "ee", 2));
        entries.add(new CountryEntry(250, "ru", 2));
        entries.add(new CountryEntry(255, "ua", 2));
        entries.add(new CountryEntry(257, "by", 2));
        entries.add(new CountryEntry(259, "md", 2));
        entries.add(new CountryEntry(260, "pl", 2));
        entries.add(new CountryEntry(262, "de", 2, "de"));
        entries.add(new CountryEntry(266, "gi", 2));
        entries.add(new CountryEntry(268, "pt", 2));
        entries.add(new CountryEntry(270, "lu", 2));
        entries.add(new CountryEntry(272, "ie", 2, "en"));
        entries.add(new CountryEntry(274, "is", 2));
        entries.add(new CountryEntry(276, "al", 2));
        entries.add(new CountryEntry(278, "mt", 2));
        entries.add(new CountryEntry(280, "cy", 2));
        entries.add(new CountryEntry(282, "ge", 2));
        entries.add(new CountryEntry(283, "am", 2));
        entries.add(new CountryEntry(284, "bg", 2));
        entries.add(new CountryEntry(286, "tr", 2));
        entries.add(new CountryEntry(288, "fo", 2));
        entries.add(new CountryEntry(289, "ge", 2));
        entries.add(new CountryEntry(290, "gl", 2));
        entries.add(new CountryEntry(292, "sm", 2));
        entries.add(new CountryEntry(293, "si", 2));
        entries.add(new CountryEntry(294, "mk", 2));
        entries.add(new CountryEntry(295, "li", 2));
        entries.add(new CountryEntry(297, "me", 2));
        // 302 for "ca" is one of the rows with type 3; most rows use type 2.
        entries.add(new CountryEntry(302, "ca", 3, "en"));
        entries.add(new CountryEntry(308, "pm", 2));
        // The seven codes 310 through 316 all map to "us", with type 3 and language "en".
        entries.add(new CountryEntry(310, "us", 3, "en"));
        entries.add(new CountryEntry(311, "us", 3, "en"));
        entries.add(new CountryEntry(312, "us", 3, "en"));
        entries.add(new CountryEntry(313, "us", 3, "en"));
        entries.add(new CountryEntry(314, "us", 3, "en"));
        entries.add(new CountryEntry(315, "us", 3, "en"));
        entries.add(new CountryEntry(316, "us", 3, "en"));
        entries.add(new CountryEntry(330, "pr", 2));
        entries.add(new CountryEntry(332, "vi", 2));
        entries.add(new CountryEntry(334, "mx", 3));
        entries.add(new CountryEntry(338, "jm", 3));
        entries.add(new CountryEntry(340, "gp", 2));
        entries.add(new CountryEntry(342, "bb", 3));
        entries.add(new CountryEntry(344, "ag", 3));
        entries.add(new CountryEntry(346, "ky", 3));
        entries.add(new CountryEntry(348, "vg", 3));
        entries.add(new CountryEntry(350, "bm", 2));
        entries.add(new CountryEntry(352, "gd", 2));
        entries.add(new CountryEntry(354, "ms", 2));
        entries.add(new CountryEntry(356, "kn", 2));
        entries.add(new CountryEntry(358, "lc", 2));
        entries.add(new CountryEntry(360, "vc", 2));
        entries.add(new CountryEntry(362, "ai", 2));
        entries.add(new CountryEntry(363, "aw", 2));
        entries.add(new CountryEntry(364, "bs", 2));
        // A region can also repeat with different types: 362 is "ai" with type 2, while 365 is
        // "ai" with type 3.
        entries.add(new CountryEntry(365, "ai", 3));
        entries.add(new CountryEntry(366, "dm", 2));
        entries.add(new CountryEntry(368, "cu", 2));
        entries.add(new CountryEntry(370, "do", 2));
        entries.add(new CountryEntry(372, "ht", 2));
        entries.add(new CountryEntry(374, "tt", 2));
        entries.add(new CountryEntry(376, "tc", 2));
        entries.add(new CountryEntry(400, "az", 2));
        entries.add(new CountryEntry(401, "kz", 2));
        entries.add(new CountryEntry(402, "bt", 2));
        entries.add(new CountryEntry(404, "in", 2));
        entries.add(new CountryEntry(405, "in", 2));
        entries.add(new CountryEntry(410, "pk", 2));
        entries.add(new CountryEntry(412, "af", 2));
        entries.add(new CountryEntry(413, "lk", 2));
        entries.add(new CountryEntry(414, "mm", 2));
        entries.add(new CountryEntry(415, "lb", 2));
        entries.add(new CountryEntry(416, "jo", 2));
        entries.add(new CountryEntry(417, "sy", 2));
        entries.add(new CountryEntry(418, "iq", 2));
        entries.add(new CountryEntry(419, "kw", 2));
        entries.add(new CountryEntry(420, "sa", 2));
        entries.add(new CountryEntry(421, "ye", 2));
        entries.add(new CountryEntry(422, "om", 2));
        entries.add(new CountryEntry(423, "ps", 2));
        entries.add(new CountryEntry(424, "ae", 2));
        entries.add(new CountryEntry(425, "il", 2));
        entries.add(new CountryEntry(426, "bh", 2));
        entries.add(new CountryEntry(427, "qa", 2));
        entries.add(new CountryEntry(428, "mn", 2));
        entries.add(new CountryEntry(429, "np", 2));
        entries.add(new CountryEntry(430, "ae", 2));
        entries.add(new CountryEntry(431, "ae", 2));
        entries.add(new CountryEntry(432, "ir", 2));
        entries.add(new CountryEntry(434, "uz", 2));
        entries.add(new CountryEntry(436, "tj", 2));
        entries.add(new CountryEntry(437, "kg", 2));
        entries.add(new CountryEntry(438, "tm", 2));
        entries.add(new CountryEntry(440, "jp", 2, "ja"));
        entries.add(new CountryEntry(441, "jp", 2, "ja"));
        entries.add(new CountryEntry(450, "kr", 2, "ko"));
        entries.add(new CountryEntry(452, "vn", 2));
        entries.add(new CountryEntry(454, "hk", 2));
        entries.add(new CountryEntry(455, "mo", 2));
        entries.add(new CountryEntry(456, "kh", 2));
        entries.add(new CountryEntry(457, "la", 2));
        entries.add(new CountryEntry(460, "cn", 2, "zh"));
        entries.add(new CountryEntry(461, "cn", 2, "zh"));
        entries.add(new CountryEntry(466, "tw", 2));
        entries.add(new CountryEntry(467, "kp", 2));
        entries.add(new CountryEntry(470, "bd", 2));
        entries.add(new CountryEntry(472, "mv", 2));
        entries.add(new CountryEntry(502, "my", 2));
        entries.add(new CountryEntry(505, "au", 2, "en"));
        entries.add(new CountryEntry(510, "id", 2));
        entries.add(new CountryEntry(514, "tl", 2));
        entries.add(new CountryEntry(515, "ph", 2));
        entries.add(new CountryEntry(520, "th", 2));
        entries.add(new CountryEntry(525, "sg", 2, "en"));
        entries.add(new CountryEntry(528, "bn", 2));
        entries.add(new CountryEntry(530, "nz", 2, "en"));
        entries.add(new CountryEntry(534, "mp", 2));
        entries.add(new CountryEntry(535, "gu", 2));
        entries.add(new CountryEntry(536, "nr", 2));
        entries.add(new CountryEntry(537, "pg", 2));
        entries.add(new CountryEntry(539, "to", 2));
        entries.add(new CountryEntry(540, "sb", 2));
        entries.add(new CountryEntry(541, "vu", 2));
        entries.add(new CountryEntry(542, "fj", 2));
        entries.add(new CountryEntry(543, "wf", 2));
        entries.add(new CountryEntry(544, "as", 2));
        entries.add(new CountryEntry(545, "ki", 2));
        entries.add(new CountryEntry(546, "nc", 2));
        entries.add(new CountryEntry(547, "pf", 2));
        entries.add(new CountryEntry(548, "ck", 2));
        entries.add(new CountryEntry(549, "ws", 2));
        entries.add(new CountryEntry(550, "fm", 2));
        entries.add(new CountryEntry(551, "mh", 2));
        entries.add(new CountryEntry(552, "pw", 2));
        entries.add(new CountryEntry(602, "eg", 2));
        entries.add(new CountryEntry(603, "dz", 2));
        entries.add(new CountryEntry(604, "ma", 2));
        entries.add(new CountryEntry(605, "tn", 2));
        entries.add(new CountryEntry(606, "ly", 2));
        entries.add(new CountryEntry(607, "gm", 2));
        entries.add(new CountryEntry(608, "sn", 2));
        entries.add(new CountryEntry(609, "mr", 2));
        entries.add(new CountryEntry(610, "ml", 2));
        entries.add(new CountryEntry(611, "gn", 2));
        entries.add(new CountryEntry(612, "ci", 2));
        entries.add(new CountryEntry(613, "bf", 2));
        entries.add(new CountryEntry(614, "ne", 2));
        entries.add(new CountryEntry(615, "tg", 2));
        entries.add(new CountryEntry(616, "bj", 2));
        entries.add(new CountryEntry(617, "mu", 2));
        entries.add(new CountryEntry(618, "lr", 2));
        entries.add(new CountryEntry(619, "sl", 2));
        entries.add(new CountryEntry(620, "gh", 2));
        entries.add(new CountryEntry(621, "ng", 2));
        entries.add(new CountryEntry(622, "td", 2));
        entries.add(new CountryEntry(623, "cf", 2));
        entries.add(new CountryEntry(624, "cm", 2));
        entries.add(new CountryEntry(625, "cv", 2));
        entries.add(new CountryEntry(626, "st", 2));
        entries.add(new CountryEntry(627, "gq", 2));
        entries.add(new CountryEntry(628, "ga", 2));
        entries.add(new CountryEntry(629, "cg", 2));
        // 629 and 630 both map to "cg".
        entries.add(new CountryEntry(630, "cg", 2));
        entries.add(new CountryEntry(631, "ao", 2));
        entries.add(new CountryEntry(632, "gw", 2));
        entries.add(new CountryEntry(633, "sc", 2));
        entries.add(new CountryEntry(634, "sd", 2));
        entries.add(new CountryEntry(635, "rw", 2));
        entries.add(new CountryEntry(636, "et", 2));
        entries.add(new CountryEntry(637, "so", 2));
        entries.add(new CountryEntry(638, "dj", 2));
        entries.add(new CountryEntry(639, "ke", 2));
        entries.add(new CountryEntry(640, "tz", 2));
        entries.add(new CountryEntry(641, "ug", 2));
        entries.add(new CountryEntry(642, "bi", 2));
        entries.add(new CountryEntry(643, "mz", 2));
        entries.add(new CountryEntry(645, "zm", 2));
        entries.add(new CountryEntry(646, "mg", 2));
        entries.add(new CountryEntry(647, "re", 2));
        entries.add(new CountryEntry(648, "zw", 2));
        entries.add(new CountryEntry(649, "na", 2));
        entries.add(new CountryEntry(650, "mw", 2));
        entries.add(new CountryEntry(651, "ls", 2));
        entries.add(new CountryEntry(652, "bw", 2));
        entries.add(new CountryEntry(653, "sz", 2));
        entries.add(new CountryEntry(654, "km", 2));
        entries.add(new CountryEntry(655, "za", 2, "en"));
        entries.add(new CountryEntry(657, "er", 2));
        entries.add(new CountryEntry(702, "bz", 2));
        entries.add(new CountryEntry(704, "gt", 2));
        entries.add(new CountryEntry(706, "sv", 2));
        entries.add(new CountryEntry(708, "hn", 3));
        entries.add(new CountryEntry(710, "ni", 2));
        entries.add(new CountryEntry(712, "cr", 2));
        entries.add(new CountryEntry(714, "pa", 2));
        entries.add(new CountryEntry(716, "pe", 2));
        entries.add(new CountryEntry(722, "ar", 3));
        entries.add(new CountryEntry(724, "br", 2));
        entries.add(new CountryEntry(730, "cl", 2));
        entries.add(new CountryEntry(732, "co", 3));
        entries.add(new CountryEntry(734, "ve", 2));
        entries.add(new CountryEntry(736, "bo", 2));
        entries.add(new CountryEntry(738, "gy", 2));
        entries.add(new CountryEntry(740, "ec", 2));
        entries.add(new CountryEntry(742, "gf", 2));
        entries.add(new CountryEntry(744, "py", 2));
        entries.add(new CountryEntry(746, "sr", 2));
        entries.add(new CountryEntry(748, "uy", 2));
        entries.add(new CountryEntry(750, "fk", 2));
        // Sorting here makes the binary search in findEntry valid no matter what order the add
        // calls are in. An entry appended after this point without sorting again could be missed
        // by lookups.
        Collections.sort(entries);
    }

    /**
     * Returns the region for a code, or an empty string rather than null when the code is not
     * found, so callers need no null check. For example, getRegion(234) returns "gb", while
     * getRegion(233) returns "" because no row has that code.
     */
    public static String getRegion(final int code) {
        CountryEntry target = findEntry(code);
        return target == null ? "" : target.region;
    }

    /**
     * Binary-searches the sorted list for a row whose code equals the argument and returns that
     * row, or null when none matches.
     */
    private static CountryEntry findEntry(int code) {
        // The probe only needs its code, because comparison looks at the code alone. Its null
        // region and zero type never reach a caller.
        CountryEntry target = new CountryEntry(code, null, 0);
        // binarySearch returns the index of a match, or a negative value (minus the insertion
        // point, minus one) on a miss. For 233, which falls between 232 and 234, the result is
        // negative. If two rows ever shared a code, which one is found would be unspecified.
        int index = Collections.binarySearch(entries, target);
        return index >= 0 ? entries.get(index) : null;
    }

    /**
     * One table row: a numeric code, its region, an integer type and an optional language tag.
     * Sorting and searching compare only the code, so two rows with the same code but different
     * regions compare as equal.
     */
    static class CountryEntry implements Comparable<CountryEntry> {
        /**
         * The sort and search key; every value in the table lies between 202 and 750.
         */
        int code;
        /**
         * Lowercase two-letter region returned by getRegion; it is null only in findEntry's probe.
         */
        String region;
        /**
         * Stored for each row but not read by the lookup; it is zero in findEntry's probe.
         */
        int type;
        /**
         * Null for rows built with the three-argument constructor.
         */
        String language;

        /**
         * Delegates to the four-argument constructor with a null language.
         */
        CountryEntry(int code, String region, int type) {
            this(code, region, type, null);
        }

        CountryEntry(int code, String region, int type, String language) {
            this.code = code;
            this.region = region;
            this.type = type;
            this.language = language;
        }

        /**
         * Orders by subtracting codes, so a negative result means this row sorts first; for
         * example, comparing 234 with 310 gives -76. All codes in the table have three digits, so
         * the difference cannot overflow.
         */
        public int compareCode(CountryEntry another) {
            return code - another.code;
        }

        @Override
        public int compareTo(CountryEntry another) {
            // Both Collections.sort and binarySearch go through this method, so a change to
            // compareCode changes the table order and the lookup together.
            return compareCode(another);
        }
    }
}
