/*
 * Wraps libphonenumber and Android's PhoneNumberUtils to turn raw phone strings into digit
 * strings, formatted numbers and descriptive metadata. Parsing falls back through several default
 * regions: first the country code written in the number, then the device country from CommonUtils
 * or SimInfo, and, in detectCountryCode, the country of the signed-in user's own number.
 * getPhoneMetadata is the main path: it parses the input, decides whether the number is valid, and
 * fills in carrier, time zone, description and number type. It calls detectCountryCode when the
 * first parse fails or gives an invalid number.
 */
package com.dravivio.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.calllogs.model.PhoneMetadata;
import com.dravivio.register.model.User;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberToTimeZonesMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

public class PhoneUtils {

    private static final String TAG = PhoneUtils.class.getSimpleName();

    /** The country calling code of the phone's country (SIM, network or locale), or null if unknown. */
    public static Integer getPhoneCode(Context context) {
        // getCountryCodeForRegion returns 0 for a region it does not support, and the next line
        // turns that 0 into null.
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(SimInfo.getCountryIso(context));
        return code == 0 ? null : code;
    }

    /**
     * Keeps only the digits and reads them as a long, so "+1 (555) 010-0000" becomes 15550100000
     * and input with no digits gives 0. Leading zeros are lost, and a digit string too large for a
     * long makes Long.valueOf throw NumberFormatException.
     */
    public static long parseNumberLong(String phone) {

        phone = phone.replaceAll("\\D", "");

        if (phone.length() > 0) {
            return Long.valueOf(phone);
        } else {
            return 0;
        }
    }

    /**
     * The same digit filter without the numeric conversion, so leading zeros survive: "007 12"
     * gives "00712".
     */
    public static String stripNonDigits(String phoneNumber) {
        return phoneNumber.replaceAll("\\D", "");
    }

    /**
     * Parses with the phone's country (SimInfo) as the default region and formats; null when the
     * number cannot be parsed.
     */
    public static String toFormattedPhoneNumber(Context context, String phone, PhoneNumberUtil.PhoneNumberFormat format) {
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // A number without its own country code is read in the SimInfo country; a
            // NumberParseException becomes null.
            return util.format(util.parse(phone, SimInfo.getCountryIso(context)), format);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The key a blocked number is stored under: its digits only; null when it has none. */
    public static String getCallBlockPhoneNumber(String phone) {
        String digits = stripNonDigits(phone);
        return digits.isEmpty() ? null : digits;
    }

    public static String formatToE164(String phoneNumberUnformatted) {
        // From API 21 onward, the platform E.164 formatter uses the CommonUtils country and
        // returns null when it cannot produce E.164. On older versions, "+" is prepended and the
        // one-argument formatNumber is used, so the input must already start with its country-code
        // digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return PhoneNumberUtils.formatNumberToE164(phoneNumberUnformatted, CommonUtils.getCountryIso());
        else
            return PhoneNumberUtils.formatNumber("+" + phoneNumberUnformatted);
    }

    /**
     * Returns the INTERNATIONAL format only for a number that parses and is valid. Otherwise,
     * including on NumberParseException, the input string comes back unchanged.
     */
    public static String formatInternational(String phoneNumber) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumberProto = phoneNumberUtil.parse(phoneNumber, CommonUtils.getCountryIso());

            if (phoneNumberUtil.isValidNumber(phoneNumberProto)) {
                phoneNumber = phoneNumberUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
        } catch (NumberParseException e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Builds a PhoneMetadata. If the first parse succeeds, formattedPhone is set and isKnownNumber
     * follows the validity check. If it fails, formattedPhone stays null, isKnownNumber stays
     * false, and only detectCountryCode can still supply country, carrier, time zone and
     * description.
     */
    public static PhoneMetadata getPhoneMetadata(String phone) {
        String             description = null;
        String             phoneNumberType = "";
        String             operatorName = null;
        PhoneNumberUtil    phoneUtil = PhoneNumberUtil.getInstance();
        String             timezone = null;
        int                countryCode = 0;
        String             countryIso = null;
        // Stays null when the number cannot be parsed at all
        String             formattedPhone = null;
        boolean            isKnownNumber= false;
        boolean            hasValidCountryCode;
        try {
            // With an empty default region, parse succeeds only when the number carries its own
            // country code, such as a leading "+"; anything else throws and jumps to the outer
            // catch.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, "");
            countryIso = phoneUtil.getRegionCodeForCountryCode(phoneNumber.getCountryCode());
            // If the country code maps to no region, or the number is not valid there, the number
            // is parsed again in the device country, and countryIso keeps that device value for
            // the later checks.
            if (TextUtils.isEmpty(countryIso) || !phoneUtil.isValidNumberForRegion(phoneNumber, countryIso)) {
                countryIso = CommonUtils.getCountryIso();
                phoneNumber = phoneUtil.parse(phone, countryIso);
            }

            // Only MOBILE and FIXED_LINE get a localized label; any other type, including
            // FIXED_LINE_OR_MOBILE, leaves phoneNumberType empty.
            PhoneNumberUtil.PhoneNumberType type = phoneUtil.getNumberType(phoneNumber);
            if (PhoneNumberUtil.PhoneNumberType.MOBILE == type) {
                phoneNumberType = App.getContext().getString(R.string.mobile);
            } else if (PhoneNumberUtil.PhoneNumberType.FIXED_LINE == type) {
                phoneNumberType = App.getContext().getString(R.string.landline);
            }
            // Validity is tested against an empty region, then against countryIso. The result
            // picks the branch below and also becomes isKnownNumber.
            hasValidCountryCode = phoneUtil.isValidNumberForRegion(phoneNumber, "");

            if(!hasValidCountryCode) {
                hasValidCountryCode = phoneUtil.isValidNumberForRegion(phoneNumber, countryIso);
            }
            if(hasValidCountryCode) {
                // For a valid number, phone becomes the INTERNATIONAL format, and carrier, first
                // listed time zone, country code and description come from the libphonenumber
                // mappers in the current locale.
                phone = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                operatorName = PhoneNumberToCarrierMapper.getInstance()
                        .getNameForValidNumber(phoneNumber, App.getContext().getResources().getConfiguration().locale);
                timezone = PhoneNumberToTimeZonesMapper.getInstance().getTimeZonesForNumber(phoneNumber).get(0);
                countryCode = phoneNumber.getCountryCode();
                description = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, App.getContext().getResources().getConfiguration().locale);
            } else {
                // For a number that parsed but is not valid, getSafeDisplayName supplies the
                // carrier, which is replaced if detectCountryCode finds a country. phone stays the
                // raw input here, so formattedPhone is unformatted.
                operatorName = PhoneNumberToCarrierMapper.getInstance().getSafeDisplayName(phoneNumber,
                        App.getContext().getResources().getConfiguration().locale);
                Pair<Integer, String> res = detectCountryCode(phone);
                if(res != null) {
                    countryCode = res.first;
                    countryIso = res.second;
                    try {
                        phoneNumber = phoneUtil.parse(phone, countryIso);
                        operatorName = PhoneNumberToCarrierMapper.getInstance()
                                .getNameForValidNumber(phoneNumber, App.getContext().getResources().getConfiguration().locale);
                        timezone = PhoneNumberToTimeZonesMapper.getInstance().getTimeZonesForNumber(phoneNumber).get(0);
                        countryCode = phoneNumber.getCountryCode();
                        description = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumber, App.getContext().getResources().getConfiguration().locale);
                    } catch (NumberParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            formattedPhone = phone;
            isKnownNumber = hasValidCountryCode;
        } catch (NumberParseException e) {
            // detectCountryCode tries other default regions and, when it succeeds, fills the same
            // fields as the valid branch.
            Pair<Integer, String> res = detectCountryCode(phone);
            if(res != null) {
                countryCode = res.first;
                countryIso = res.second;
                try {
                    Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phone, countryIso);
                    operatorName = PhoneNumberToCarrierMapper.getInstance()
                            .getNameForValidNumber(phoneNumberProto, App.getContext().getResources().getConfiguration().locale);
                    timezone = PhoneNumberToTimeZonesMapper.getInstance().getTimeZonesForNumber(phoneNumberProto).get(0);
                    countryCode = phoneNumberProto.getCountryCode();
                    description = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(phoneNumberProto, App.getContext().getResources().getConfiguration().locale);
                } catch (NumberParseException er) {}
            }
        }
        // countryIso can still be null here if no step found a region.
        return new PhoneMetadata(formattedPhone, isKnownNumber, description, phoneNumberType, operatorName, countryCode, StringResolver.getStringByName(countryIso), timezone);
    }

    /**
     * Tries default regions in turn and returns the calling code and its main region for the first
     * parse that gives a valid number, or null if none does. The order is: no default region, then
     * the CommonUtils country if it is set, then the country of the signed-in user's own number.
     * Both branches of the if below end with the same user-number step, so that step runs whether
     * or not the device country is known.
     */
    public static Pair<Integer, String> detectCountryCode(String phone) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber phoneNumber = null;
            phoneNumber = phoneUtil.parse(phone, "");
            if (phoneUtil.isValidNumber(phoneNumber)) {
                int countryCode = phoneNumber.getCountryCode();
                String countryIso = phoneUtil.getRegionCodeForCountryCode(countryCode);
                return new Pair(countryCode, countryIso);
            }
        } catch (NumberParseException e) {}
        // Проверяем разными вариантами
        if(!TextUtils.isEmpty(CommonUtils.getCountryIso())) {
            try {
                Phonenumber.PhoneNumber phoneNumber = null;
                phoneNumber = phoneUtil.parse(phone, CommonUtils.getCountryIso());
                if (phoneUtil.isValidNumber(phoneNumber)) {
                    int countryCode = phoneNumber.getCountryCode();
                    String countryIso = phoneUtil.getRegionCodeForCountryCode(countryCode);
                    return new Pair(countryCode, countryIso);
                }
            } catch (NumberParseException e) {}
            // так же проверяем результаты входа пользователя
            if (User.getIdentity().isAuthenticated() && !TextUtils.isEmpty(User.getIdentity().getPhoneNumber())) {
                try {
                    // "+" is prepended so the stored user number parses without a default region;
                    // its country code then sets the region used to parse phone.
                    Phonenumber.PhoneNumber userPhoneNumber = phoneUtil.parse("+" + User.getIdentity().getPhoneNumber(), "");
                    if (phoneUtil.isValidNumber(userPhoneNumber)) {
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, phoneUtil.getRegionCodeForCountryCode(userPhoneNumber.getCountryCode()));
                        if (phoneUtil.isValidNumber(phoneNumber)) {
                            int countryCode = phoneNumber.getCountryCode();
                            String countryIso = phoneUtil.getRegionCodeForCountryCode(countryCode);
                            return new Pair(countryCode, countryIso);
                        }
                    }
                } catch (NumberParseException e) {}
            }
        } else {
            // так же проверяем результаты входа пользователя
            if (User.getIdentity().isAuthenticated() && !TextUtils.isEmpty(User.getIdentity().getPhoneNumber())) {
                try {
                    Phonenumber.PhoneNumber userPhoneNumber = phoneUtil.parse("+" + User.getIdentity().getPhoneNumber(), "");
                    if (phoneUtil.isValidNumber(userPhoneNumber)) {
                        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, phoneUtil.getRegionCodeForCountryCode(userPhoneNumber.getCountryCode()));
                        if (phoneUtil.isValidNumber(phoneNumber)) {
                            int countryCode = phoneNumber.getCountryCode();
                            String countryIso = phoneUtil.getRegionCodeForCountryCode(countryCode);
                            return new Pair(countryCode, countryIso);
                        }
                    }
                } catch (NumberParseException e) {}
            }
        }

        return null;
    }
}
