/*
 * Stand-in for the runtime-permission helper the app calls as f.i.a.a (a Permiso-style singleton,
 * not served by any registry): a caller's request waits for the next activity to come to the front,
 * is asked through it, and the answer goes back to that caller.
 */
package f.i.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a {

    /** Told once whether every permission asked for is granted. */
    public interface Callback {
        void onPermissionResult(boolean granted);
    }

    private static final a INSTANCE = new a();

    private final List<Object[]> pending = new ArrayList<>();
    private final Map<Integer, Callback> asked = new HashMap<>();
    private int nextRequestCode = 1;

    public static a b() {
        return INSTANCE;
    }

    /** The activity now in front (its onResume): the waiting requests are asked through it. */
    public void a(Activity current) {
        List<Object[]> requests = new ArrayList<>(pending);
        pending.clear();
        for (Object[] request : requests) {
            ask(current, (Callback) request[0], (String[]) request[1]);
        }
    }

    /** The activity's onRequestPermissionsResult, forwarded. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback = asked.remove(requestCode);
        if (callback == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onPermissionResult(granted);
    }

    public void requestPermissions(Callback callback, String... permissions) {
        pending.add(new Object[]{callback, permissions});
    }

    private void ask(Activity current, Callback callback, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(current, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionResult(true);
            return;
        }
        int requestCode = nextRequestCode++;
        asked.put(requestCode, callback);
        ActivityCompat.requestPermissions(current, missing.toArray(new String[0]), requestCode);
    }
}
