/*
 * Carries caller details from lookup to display. It is Serializable so it can ride in an Intent
 * extra, and Gson fills it from JSON by field name. Most fields are plain getter/setter pairs with
 * no checks.
 */
package com.dravivio.callerId.model;

import java.io.Serializable;

public class CallerIdDataModel implements Serializable {
    /**
     * name and secondName start as empty strings, and the other object fields start null. The
     * class has a no-argument constructor, so a key missing from the parsed JSON leaves these
     * starting values.
     */
    private String name = "";
    private String secondName = "";
    private String location;
    private String imageUrl;
    private String phoneNumber;
    private String phoneType;
    private String carrierName;
    /**
     * Gson matches JSON keys to field names, so the key must be spelled "timzone". Renaming the
     * field changes the key this model reads and writes.
     */
    private String timzone;
    private String countryName;
    /**
     * Stays 0 unless set.
     */
    private int dialingCode;
    private CallState callState;

    /**
     * Defaults to false, and only the setter changes it.
     */
    private boolean foundName;

    private boolean showMoreNames = false;

    public CallState getCallState() {
        return callState;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCountryName() {
        return countryName;
    }

    public int getDialingCode() {
        return dialingCode;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getTimzone() {
        return timzone;
    }

    public boolean isFoundName() {
        return foundName;
    }

    public boolean isShowMoreNames() {
        return showMoreNames;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    /**
     * Writes the same countryName field as setCountryName, so whichever runs last wins.
     */
    public void setCountry(String country) {
        this.countryName = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setDialingCode(int dialingCode) {
        this.dialingCode = dialingCode;
    }

    public void setFoundName(boolean foundName) {
        this.foundName = foundName;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setShowMoreNames(boolean showMoreNames) {
        this.showMoreNames = showMoreNames;
    }

    public void setTimzone(String timzone) {
        this.timzone = timzone;
    }
}
