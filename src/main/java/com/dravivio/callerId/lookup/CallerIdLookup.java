package com.dravivio.callerId.lookup;

import android.util.Log;

import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.rest.TimeAndTokenHelper;
import com.dravivio.rest.pojo.CallerIdPojoModel;
import com.dravivio.rest.services.ContactsService;
import com.dravivio.rest.services.RequestParams;
import com.dravivio.upload.ContactReader;

import java.util.concurrent.Callable;

import rx.c.e_2;
import rx.d_2;

public class CallerIdLookup {

    private static final String TAG = CallerIdLookup.class.getSimpleName();

    /**
     * The read happens inside the Callable, so ContactReader is queried only when the result is
     * subscribed to, not when this method is called.
     */
    public d_2<CallerIdDataModel> fetchCallerData(final long callerId,final String number) {
        return d_2.a(new Callable<CallerIdDataModel>() {
           @Override
           public CallerIdDataModel call() throws Exception {

               return loadCallerData();
           }

           private CallerIdDataModel loadCallerData() {
               return ContactReader.findCallerId(callerId,number);
           }
       });

    }
    /**
     * The request is built only after the token step yields a value, which is logged before the
     * call.
     */
    public d_2<CallerIdPojoModel> fetchCallerPojo(final long callerId,final String number) {
       return TimeAndTokenHelper.getTokenObservable().a(new e_2<String, d_2<CallerIdPojoModel>>() {
           @Override
           public d_2<CallerIdPojoModel> a(String timezone) {
               d_2<CallerIdPojoModel> callerInfo;
               // An exception from building or starting the request is caught and passed to d_2.a,
               // so it never escapes this callback.
               try {
                   Log.d(TAG, "Timestamp: " + timezone);
                   callerInfo = ContactsService.getInstance(true).fetchContacts(RequestParams.ContactParams.buildSearchParams(callerId, number));
               } catch (Exception e) {
                   e.printStackTrace();
                   callerInfo = d_2.a(e);
               }
               return callerInfo;
           }
       });


    }
}
