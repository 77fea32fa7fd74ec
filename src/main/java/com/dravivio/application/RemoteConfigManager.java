package com.dravivio.application;

import android.content.Context;
import android.text.TextUtils;

import com.dravivio.R;
import com.dravivio.utils.PreferenceUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * Fetches the caller-ID switches from Remote Config (key "version_info", a JSON object; defaults in
 * remote_config_defaults.xml). On completion the parsed config becomes App.remoteConfigInfo and its
 * JSON is cached under KEY_VERSION_INFO, which BaseCallReceiver reads before the next fetch ends.
 */
public class RemoteConfigManager {

    public static final String KEY_CONFIG = "version_info";
    public static final String KEY_VERSION_INFO = "KEY_VERSION_INFO";

    /**
     * Every call starts a new fetch with its own listener. The result arrives asynchronously, and
     * until then App.remoteConfigInfo keeps its old value.
     */
    public void init(Context context) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        // The argument is the cache expiry in seconds: 6 * 3600 = 21600, six hours. A fetch within
        // that time of the last one may be answered from the cache.
        remoteConfig.fetch(6 * 3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Activation only follows a successful fetch. On failure the value below is still
                // read, giving the last activated value or the XML default.
                if (task.isSuccessful()) {
                    remoteConfig.activateFetched();
                }
                // Runs whether or not the fetch succeeded, so readers are updated on every
                // completion.
                ConfigInfo info = parse(remoteConfig.getString(KEY_CONFIG));
                App.remoteConfigInfo = info;
                // What is cached is the parsed ConfigInfo written back out, not the remote string.
                // Keys the class lacks are dropped, and missing keys are stored with their
                // defaults.
                PreferenceUtils.setString(KEY_VERSION_INFO, new Gson().toJson(info));
            }
        });
    }

    /** A missing or unreadable value gives the defaults: every feature on. */
    private static ConfigInfo parse(String json) {
        ConfigInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Gson may also return null here, for example for the JSON literal null. That case
                // and a parse error both end in the defaults below.
                info = new Gson().fromJson(json, ConfigInfo.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return info != null ? info : new ConfigInfo();
    }

    /** Field initialisers are the defaults for keys the JSON leaves out. */
    public static class ConfigInfo {
        @SerializedName("caller_id_enabled")
        private boolean callerIdEnabled = true;
        @SerializedName("after_call_dialog_enabled")
        private boolean afterCallDialogEnabled = true;
        @SerializedName("after_call_dialog_if_contact_exists")
        private boolean afterCallDialogIfContactExists = true;
        @SerializedName("thumbnails_base_url")
        private String thumbnailsBaseUrl = "";

        public boolean isCallerIdEnabled() {
            return callerIdEnabled;
        }

        public boolean isAfterCallDialogEnabled() {
            return afterCallDialogEnabled;
        }

        public boolean isAfterCallDialogIfContactExists() {
            return afterCallDialogIfContactExists;
        }

        public String getThumbnailsBaseUrl() {
            return thumbnailsBaseUrl;
        }

        /** The call log's photos share the caller-ID thumbnails base URL. */
        public String getImageBaseUrl() {
            return thumbnailsBaseUrl;
        }
    }
}
