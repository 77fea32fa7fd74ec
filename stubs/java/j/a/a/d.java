// Stands in for the coloured-toast library's error toast (obfuscated j.a.a.d; d.a(context, text,
// duration, withIcon) is its error(...)): a toast with a red background and, if asked, an error icon.
package j.a.a;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class d {

    public static Toast a(Context context, CharSequence message, int duration, boolean withIcon) {
        Toast toast = Toast.makeText(context, message, duration);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#D50000"));
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        if (withIcon) {
            view.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
            view.setCompoundDrawablePadding(pad);
        }
        toast.setView(view);
        return toast;
    }
}
