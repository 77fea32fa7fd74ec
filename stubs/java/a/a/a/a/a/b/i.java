// Stand-in for a.a.a.a.a.b.i, the obfuscated utilities class of the framework bundled with the
// sign-in SDK (no registry serves it). Only a(Context, View) is called, right after the view's
// focus is cleared: it hides the soft keyboard shown for that view.
package a.a.a.a.a.b;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class i {
    public static boolean a(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
