package com.dravivio.blockedlist.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.dravivio.utils.DateUtils;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A blocked entry. DEFAULT entries hold the digits of one international number; COUNTRY entries
 * hold a dial code in phone, the region's string-resource name in name and a drawable id in dpUrl.
 * The time is the epoch second the entry was stored.
 */
@Table(name = "BlockedItem")
public class BlockedItem extends Model {

    /**
     * One row per phone. A plain save of a second object with the same phone replaces the row, so
     * insert updates the stored object instead and keeps its id.
     */
    @Column(name = "phone", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String phone;

    @Column(name = "name")
    private String name;

    @Column(name = "type")
    private int type;

    @Column(name = "dpUrl")
    private String dpUrl;

    @Column(name = "time")
    private long time;

    @Column(name = "enabled")
    private boolean enabled;

    public BlockedItem() {
    }

    public BlockedItem(String phone, String name) {
        this(phone, name, BlockedItemType.DEFAULT.getValue(), null);
    }

    public BlockedItem(String phone, String name, int type, String dpUrl) {
        this.phone = phone;
        // A null name is stored as "", so getName needs no null check.
        this.name = name == null ? "" : name;
        this.type = type;
        this.dpUrl = dpUrl;
        this.enabled = true;
        // Epoch seconds, not milliseconds.
        this.time = DateUtils.getCurrentTimeSeconds();
    }

    /**
     * Every entry, newest first; an ArrayList, never null.
     */
    public static List<BlockedItem> getAll() {
        // Newest first by stored second. Entries stored in the same second have no set order.
        List<BlockedItem> items = new Select().from(BlockedItem.class).orderBy("time DESC").execute();
        // Always a fresh ArrayList, so callers may add or remove without touching the query
        // result.
        return items == null ? new ArrayList<BlockedItem>() : new ArrayList<>(items);
    }

    /**
     * Null when no entry has exactly these digits, or this dial code for COUNTRY entries.
     */
    public static BlockedItem getItem(String phone) {
        return new Select().from(BlockedItem.class).where("phone = ?", phone).executeSingle();
    }

    /**
     * Stores the entry with the current time; an entry with the same phone is updated.
     */
    public static void insert(BlockedItem item) {
        // The time is renewed even for an entry already stored, which moves it to the top of
        // getAll.
        item.time = DateUtils.getCurrentTimeSeconds();
        BlockedItem stored = getItem(item.phone);
        // With no stored row, or when the stored row is this very object, a plain save is enough.
        if (stored == null || stored == item) {
            item.save();
            return;
        }
        // The values are copied onto the stored object so its row is updated in place.
        stored.name = item.name;
        stored.type = item.type;
        stored.dpUrl = item.dpUrl;
        stored.enabled = item.enabled;
        stored.time = item.time;
        stored.save();
    }

    /**
     * The type of the enabled entry that blocks these digits (of an international number, no '+'),
     * or null when none does.
     */
    public static BlockedItemType isBlocked(String digits) {
        String dialCode = null;
        try {
            // The country code as text. For example, digits 14155550100 parse as +14155550100,
            // giving "1".
            dialCode = String.valueOf(PhoneNumberUtil.getInstance().parse("+" + digits, "").getCountryCode());
        } catch (Exception e) {
            // not an international number: only DEFAULT entries can match
        }
        // The first enabled match in newest-first order wins. When a DEFAULT and a COUNTRY entry
        // both match, the newer one's type is returned.
        for (BlockedItem item : getAll()) {
            if (!item.enabled) {
                continue;
            }
            BlockedItemType itemType = BlockedItemType.forNumber(item.type);
            // COUNTRY entries compare against the dial code. When parsing failed, dialCode is null
            // and they never match.
            if (itemType == BlockedItemType.COUNTRY ? item.phone.equals(dialCode) : item.phone.equals(digits)) {
                return itemType;
            }
        }
        return null;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public long getTime() {
        return time;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
