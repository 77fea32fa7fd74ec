/*
 * Stores one signed-in identity in the default SharedPreferences and rebuilds it as an immutable,
 * serializable value object. setIdentity writes only the fields that are supplied, encrypting the
 * password with the device's Android id as the key, so a later call can update some fields without
 * clearing the others. getIdentity reads them back and decrypts the password with the same key. It
 * returns null when no user id is stored or when building the user throws, and callers treat that
 * null as "not registered".
 */
package com.dravivio.register.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.utils.CommonUtils;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Fixed so that serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = -1311609350680083649L;

    /**
     * Preference keys shared by both static methods; the push id key is a literal string instead,
     * and it must match in getIdentity and setIdentity.
     */
    private static final String ID = "USER_ID";
    private static final String PW = "PASSWORD";
    private static final String PHONE = "PHONE_NUMBER";
    private static final String NAME = "NAME";
    private static final String URL = "URL";
    private static final String AUTHENTICATED = "AUTHENTICATED";

    private final String userId;
    private final String password;
    private final String phoneNumber;
    private final String name;
    private final String dpUrl;
    private final Boolean isAuthenticated;
    private final String pushNotificationId;

    public User(String userId, String password, String phoneNumber, String name, String dpUrl, Boolean
            isAuthenticated, String pushNotificationId) {
        this.userId = userId;
        this.password = password;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.dpUrl = dpUrl;
        this.isAuthenticated = isAuthenticated;
        this.pushNotificationId = pushNotificationId;
    }

    public static User getIdentity() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        // With a null default, an absent or empty id makes getIdentity return null whatever the
        // other keys hold.
        String uId = preferences.getString(ID, null);
        String password = preferences.getString(PW, null);
        // Phone and name fall back to resource strings, so a returned User can carry placeholder
        // text rather than null for these.
        String phone = preferences.getString(PHONE, App.getContext().getString(R.string.phone));
        String name = preferences.getString(NAME, App.getContext().getString(R.string.your_name));
        String dpUrl = preferences.getString(URL, null);
        Boolean isAuthenticated = preferences.getBoolean(AUTHENTICATED, false);
        String pushNotificationId = preferences.getString("push_notification_id", "");

        if (!TextUtils.isEmpty(uId)) {
            try {
                // Any exception from decrypting or constructing is caught below, and the method
                // then falls through to return null, as if no user were stored.
                return new User(uId, CommonUtils.decrypt(password, CommonUtils.getAndroidId()), phone, name, dpUrl,
                        isAuthenticated, pushNotificationId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static void setIdentity(String userId, String password,String phone, String name, String dpUrl, Boolean
            isAuthenticated, String pushNotificationId) {

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
            // Strings are written only when non-empty, so passing null keeps the stored value; for
            // example, registration passes only id and password, which leaves any saved phone,
            // name and URL intact.
            if (!TextUtils.isEmpty(userId)) {
                preferences.edit().putString(ID, userId).commit();
            }

            if (!TextUtils.isEmpty(phone)) {
                preferences.edit().putString(PHONE, phone).commit();
            }

            if (!TextUtils.isEmpty(name)) {
                preferences.edit().putString(NAME, name).commit();
            }

            if (!TextUtils.isEmpty(dpUrl)) {
                preferences.edit().putString(URL, dpUrl).commit();
            }

            // The flag and push id are tested against null, not emptiness, so an empty push id is
            // still written and overwrites the old one.
            if (isAuthenticated != null) {
                preferences.edit().putBoolean(AUTHENTICATED, isAuthenticated).commit();
            }

            if (pushNotificationId != null) {
                preferences.edit().putString("push_notification_id", pushNotificationId).commit();
            }

            // Encrypted with the same Android id key that getIdentity uses to decrypt, so the
            // stored password reads back only on this device.
            if (!TextUtils.isEmpty(password)) {
                preferences.edit().putString(PW, CommonUtils.encrypt(password, CommonUtils.getAndroidId())).commit();
            }

            preferences.edit().commit();
        } catch (Exception e) {
            // Each put above was committed on its own, so writes made before a failing step stay
            // saved.
            e.printStackTrace();
        }
    }

    public String getDpUrl() {
        return dpUrl;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPushNotificationId() {
        return pushNotificationId;
    }

    public String getUserId() {
        return userId;
    }

    public Boolean isAuthenticated() {
        return isAuthenticated;
    }

}
