package com.dravivio.calllogs.model;

/**
 * What libphonenumber tells about one number (built by PhoneUtils.getPhoneMetadata). Text fields
 * that are not known are kept as "", so they can be shown and searched without null checks; only
 * the formatted phone stays null when the number could not be parsed.
 */
public class PhoneMetadata {
    private final String phone;
    private final boolean valid;
    private final String offlineGeoLocation;
    private final String type;
    private final String carrierName;
    private final int countryCode;
    private final String localizedCountryName;
    private final String timezone;

    public PhoneMetadata(String phone, boolean valid, String offlineGeoLocation, String type, String carrierName,
                         int countryCode, String localizedCountryName, String timezone) {
        // The phone is kept as given, null included, so a null phone is how a failed parse shows.
        this.phone = phone;
        this.valid = valid;
        // The five text fields never hold null. An empty string cannot tell an unknown value from
        // a blank one.
        this.offlineGeoLocation = orEmpty(offlineGeoLocation);
        this.type = orEmpty(type);
        this.carrierName = orEmpty(carrierName);
        this.countryCode = countryCode;
        this.localizedCountryName = orEmpty(localizedCountryName);
        this.timezone = orEmpty(timezone);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isValid() {
        return valid;
    }

    public String getOfflineGeoLocation() {
        return offlineGeoLocation;
    }

    public String getType() {
        return type;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getLocalizedCountryName() {
        return localizedCountryName;
    }

    public String getTimezone() {
        return timezone;
    }
}
