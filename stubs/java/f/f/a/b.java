// Stand-in for an obfuscated analytics-style SDK's builder started from DraviVio.onCreate (not served by any
// registry): c() makes a builder, a(boolean) keeps a flag, a(Context, key) keeps what it is given; nothing is sent.
package f.f.a;

import android.content.Context;

public final class b {
    private static Context context;
    private static String apiKey;
    private boolean flag;

    private b() {
    }

    public static b c() {
        return new b();
    }

    public b a(boolean value) {
        flag = value;
        return this;
    }

    public void a(Context c, String key) {
        context = c.getApplicationContext();
        apiKey = key;
    }
}
