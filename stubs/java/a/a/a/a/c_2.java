// Stand-in for a.a.a.a.c_2, the obfuscated entry class of the framework bundled with the sign-in
// SDK (no registry serves it). Only its static logger getter h() is called; the logger writes to
// android.util.Log: d(tag, msg) at debug level, a(tag, msg) at error level (failure paths).
package a.a.a.a;

import android.util.Log;

public class c_2 {
    private static final Logger LOGGER = new Logger();

    public static Logger h() {
        return LOGGER;
    }

    public static class Logger {
        public void d(String tag, String message) {
            Log.d(tag, message);
        }

        public void a(String tag, String message) {
            Log.e(tag, message);
        }
    }
}
