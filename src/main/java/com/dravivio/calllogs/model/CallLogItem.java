package com.dravivio.calllogs.model;

/**
 * One call-log row as the call-log screen shows it. The name, photo and foundName flag are filled
 * in later when a lookup finds the caller.
 */
public class CallLogItem {
    /**
     * Only name, dpUrl and foundName can change after construction, for the later lookup. The
     * other fields are fixed.
     */
    private String name;
    private final String phone;
    private final long date;
    private final int callType;
    private String dpUrl;
    private boolean foundName;
    private final PhoneMetadata phoneMetadata;

    /**
     * @param callType a CallLog.Calls.*_TYPE value
     * @param date     the call's time in ms
     */
    public CallLogItem(String name, String phone, String duration, long date, int callType, String dpUrl,
                       boolean foundName, PhoneMetadata phoneMetadata) {
        this.name = name;
        // In the call log this is the raw number from the provider, not the formatted one shown as
        // a fallback name.
        this.phone = phone;
        this.date = date;
        this.callType = callType;
        this.dpUrl = dpUrl;
        this.foundName = foundName;
        this.phoneMetadata = phoneMetadata;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public long getDate() {
        return date;
    }

    public int getCallType() {
        return callType;
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public void setDpUrl(String dpUrl) {
        this.dpUrl = dpUrl;
    }

    public boolean isFoundName() {
        return foundName;
    }

    public void setFoundName(boolean foundName) {
        this.foundName = foundName;
    }

    public PhoneMetadata getPhoneMetadata() {
        return phoneMetadata;
    }
}
