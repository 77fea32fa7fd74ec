/*
 * Static helpers used across the app: string encryption and hex encoding, device and network
 * queries, locale checks, and starting activities or the settings screen. encrypt and decrypt turn
 * the seed into a 32-byte AES key through getRawKey, run the private byte-level cipher methods,
 * and use Base64 as the text form, so decrypt only reverses text that encrypt produced with the
 * same seed. Helpers that take no context use App.getContext(), so the application must be set up
 * before they are called.
 */
package com.dravivio.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import com.dravivio.application.App;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {
    /**
     * The seed's platform-default bytes become the key, and the Base64 output is read back as
     * UTF-8 text; Base64.DEFAULT may insert line breaks.
     */
    public static String encrypt(String cleartext, String seed) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        byte[] bytes = Base64.encode(result, Base64.DEFAULT);
        return new String(bytes, "UTF-8");
    }

    /**
     * Each byte becomes two lowercase hex digits, so the result is twice the array length and an
     * empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        char[] hexArray = "0123456789abcdef".toCharArray();
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps bytes at or above 0x80 positive so they can index the table;
            // byte 0xA5 gives v = 165, 165 >>> 4 = 10 for 'a' and 165 & 0xF = 5 for '5', so "a5".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0xF];
        }
        return new String(hexChars);
    }



    public static void hideKeyboard(Activity activity) {
        try
        {
            InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view a null token is passed, and any exception is swallowed, so
            // callers never need to handle a failure to hide the keyboard.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()==null?null:activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        catch (Exception e)
        {
        }
    }

    public static void openUrl(Context context, String title, String url){
        Intent intent = new Intent(context, OpenURLActivity.class);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("KEY_TITLE", title);
        intent.putExtra("KEY_URL", url);
        context.startActivity(intent);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The result is true only when there is an active network that reports both connected and
        // available.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        if (!info.isConnected()) {
            return false;
        }
        return info.isAvailable();
    }

    public static String getAndroidId(){
        String id = Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A non-null id is padded with 'x' or cut to 16 characters: "abc123" becomes
        // "abc123xxxxxxxxxx", and a 20-character id keeps its first 16.
        if(id.length() != 16){
            while (id.length() < 16){
                id += "x";
            }
            if(id.length() > 16){
                id = id.substring(0,16);
            }
        }
        return id;
    }

    public static String decrypt(String encrypted, String seed) throws Exception {
        // The key is built before the empty check, so the seed must be usable even for empty
        // input, which returns null rather than "".
        byte[] rawKey = getRawKey(seed.getBytes());

        String content = null;
        if(!TextUtils.isEmpty(encrypted)) {
            byte[] input = Base64.decode(encrypted.getBytes(),Base64.DEFAULT) ;
            byte[] decrypted = decrypt(rawKey, input);
            content = new String(decrypted, "UTF-8");
        }
        return content;
    }


    /**
     * The seed bytes are copied to the start of a zero-filled 32-byte array, giving a 256-bit key.
     * A shorter seed leaves trailing zeros, and a seed longer than 32 bytes makes System.arraycopy
     * throw.
     */
    private static byte[] getRawKey(byte[] seed) throws Exception {
        byte[] keyb = new byte[32];
        System.arraycopy(seed, 0, keyb, 0, seed.length);
        return keyb;

    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    public static String getLanguage(){
        return Locale.getDefault().getLanguage();
    }
    /**
     * Device details serialized to JSON by getDeviceInfoJson:
     * the MODEL, SDK VERSION, APP VERSION and more
     */
    public static class DeviceInfo implements Serializable{
        public String model;
        public String manufacturer;
        public String osVersion;
        public String sdkVersion;
        public String appVersion;
        /**
         * This stays null unless GET_ACCOUNTS is granted, and Gson leaves null fields out by
         * default, so the key is then absent from the JSON.
         */
        public String accountName = null;
    }

    public static String getDeviceInfoJson(){
        DeviceInfo device = new DeviceInfo();
        final int permissionCheck = ContextCompat.checkSelfPermission(App.getContext(),
                Manifest.permission.GET_ACCOUNTS);

        if(permissionCheck == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            device.accountName = AccountUtils.getAccountName();
        }

        device.manufacturer = android.os.Build.MANUFACTURER;
        device.model = android.os.Build.MODEL;
        device.osVersion = android.os.Build.VERSION.RELEASE;
        device.sdkVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
        device.appVersion = "1.1";
        Gson gson = new Gson();
        return gson.toJson(device);
    }

    public static void openAppSettings() {
        final Intent intentOpenAppSettings = new Intent();
        intentOpenAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentOpenAppSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens the details page for this app, and NEW_TASK is required because
        // the application context starts the activity.
        intentOpenAppSettings.setData(Uri.fromParts("package",
                App.getContext().getPackageName(), null));
        App.getContext().startActivity(intentOpenAppSettings);
    }

    public static boolean isArabicLocale(){
        boolean check = false;
        if(Locale.getDefault()!= null){
            if(Locale.getDefault().getLanguage().equalsIgnoreCase("ar")){
                check = true;
            }
        }
        return check;
    }

    public static String getCountryIso() {
        String iso = "";
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) App.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE));

            final String simOperator = telephonyManager.getSimOperator();

            String networkOperator = telephonyManager.getNetworkOperator();

            telephonyManager.getSimCountryIso().toUpperCase();
            if (!TextUtils.isEmpty(networkOperator)) {
                // The first three digits of the network operator string are the mobile country
                // code; "310260" gives 310, which CountryCodes.getRegion maps to a value that is
                // upper-cased. With no network operator the result stays "".
                int mcc = Integer.parseInt(networkOperator.substring(0, 3));
                iso = CountryCodes.getRegion(mcc).toUpperCase();
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return iso;
    }

    public static int getMobileCountryCode() {
        int iso = 0;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) App.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE));

            final String simOperator = telephonyManager.getSimOperator();

            String networkOperator = telephonyManager.getNetworkOperator();

            String isoStr = telephonyManager.getSimCountryIso().toUpperCase();
            if (!TextUtils.isEmpty(networkOperator)) {
                // The country code is read the same way as in getCountryIso but returned as an
                // int, and it stays 0 when the operator is empty or does not start with digits.
                iso = Integer.parseInt(networkOperator.substring(0, 3));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return iso;
    }

}
