package com.dravivio.blockedlist.model;

/**
 * What a blocked entry matches: one number (DEFAULT) or every number of a dial code (COUNTRY).
 */
public enum BlockedItemType {
    /**
     * These values are what BlockedItem stores in its type column. Changing one changes how saved
     * entries are read.
     */
    DEFAULT(0),
    COUNTRY(1);

    private final int value;

    BlockedItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The type stored as this value; unknown values are DEFAULT.
     */
    public static BlockedItemType forNumber(int value) {
        for (BlockedItemType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An entry with an unknown stored value is matched as a single number.
        return DEFAULT;
    }
}
