// Stand-in for an obfuscated analytics-style SDK started from DraviVio.onCreate (not served by any registry):
// it holds the context it is given and sends nothing.
package f.h.b.a;

import android.content.Context;

public final class a {
    private static Context context;

    private a() {
    }

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
