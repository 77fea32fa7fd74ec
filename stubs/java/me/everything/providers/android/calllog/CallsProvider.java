// Stand-in for me.everything:providers-android (calllog.CallsProvider): reads CallLog.Calls through
// the ContentResolver (READ_CALL_LOG).
package me.everything.providers.android.calllog;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import me.everything.providers.core.Data;

import java.util.ArrayList;
import java.util.List;

public class CallsProvider {
    private final Context context;

    public CallsProvider(Context context) {
        this.context = context;
    }

    public Data<Call> getCalls() {
        List<Call> calls = new ArrayList<>();
        // This stub reads only DATE and DURATION into each Call, unlike the library, which fills
        // its Call from the row's other columns too.
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.DATE, CallLog.Calls.DURATION}, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Call call = new Call();
                    call.callDate = cursor.getLong(0);
                    call.duration = cursor.getLong(1);
                    calls.add(call);
                }
            } finally {
                cursor.close();
            }
        }
        return new Data<>(calls);
    }
}
