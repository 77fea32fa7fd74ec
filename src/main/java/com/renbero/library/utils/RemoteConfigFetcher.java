/*
 * Wraps Firebase Remote Config to supply the API endpoint set and two version codes. The
 * constructor installs defaults from an XML resource. fetch refreshes the values and, on success,
 * activates them and notifies DraviVio. The getters read whatever values are active at call time.
 */
package com.renbero.library.utils;

import android.text.TextUtils;

import com.dravivio.DraviVio;
import com.dravivio.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.renbero.library.model.ApiModel;

public class RemoteConfigFetcher {

    public static final String KEY_FORCE_UPDATE_VERSION_CODE = "force_update_version_code";
    public static final String KEY_UPDATE_VERSION_CODE = "update_version_code";

    public final String API_DEFAULT = "{\"base\":\"http://203.0.113.10:81\",\"user\":\"http://203.0.113.10:82\",\"search\":\"http://203.0.113.10:81\",\"upload\":\"http://upload.example\"}";
    public final FirebaseRemoteConfig mFirebaseRemoteConfig;
    public final String KEY_API = "api";

    public RemoteConfigFetcher() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public void fetch() {
        // Fetched values count as fresh for 6 × 3600 = 21600 seconds, so repeated fetches within
        // that window can be answered from the cache.
        long cacheExpiration = 6 * 3600; // 6 hours in seconds.

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activateFetched();
                    DraviVio.updateRemoteConfigFetched();
                }
            }
        });
    }

    public ApiModel getApi() {
        String remoteApi = mFirebaseRemoteConfig.getString(KEY_API);
        // A missing or empty api value falls back to API_DEFAULT, a JSON object with base, user,
        // search and upload keys, before Gson parses it into ApiModel.
        if (TextUtils.isEmpty(remoteApi)) {
            remoteApi = API_DEFAULT;
        }
        return new Gson().fromJson(remoteApi, ApiModel.class);
    }

    public long getForceUpdateVersionCode() {
        return mFirebaseRemoteConfig.getLong(KEY_FORCE_UPDATE_VERSION_CODE);
    }

    public long getUpdateVersionCode() {
        return mFirebaseRemoteConfig.getLong(KEY_UPDATE_VERSION_CODE);
    }
}
