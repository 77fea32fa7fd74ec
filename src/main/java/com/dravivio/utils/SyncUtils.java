/*
 * Checks READ_PHONE_STATE and WRITE_CONTACTS permissions and can request READ_PHONE_STATE. Plain
 * checks use App's context, while requests need an Activity or Fragment. The outcome of a request
 * arrives later in the caller's permission-result callback, with request code 124.
 */
package com.dravivio.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravivio.application.App;

public class SyncUtils {

    public static boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only if the permission is already granted. If it is not granted and request is
     * true, the system request is started, but the method still returns false because the result
     * arrives asynchronously.
     */
    public static boolean checkPhoneStatePermission(Activity activity, boolean request) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (request) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{
                                Manifest.permission.READ_PHONE_STATE
                        },
                        124);
            }
            return false;
        }
        return true;
    }

    public static boolean checkPhoneStatePermission(Fragment fragment, boolean request) {
        // getActivity() supplies the context, so the fragment must be attached.
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (request) {
                // The platform Fragment gained requestPermissions in API 23, so on older versions
                // nothing is requested and the method just returns false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    fragment.requestPermissions(
                            new String[]{
                                    Manifest.permission.READ_PHONE_STATE
                            },
                            124);
            }
            return false;
        }
        return true;
    }

    public static boolean hasWriteContactsPermission() {
        return ContextCompat.checkSelfPermission(App.getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

}
