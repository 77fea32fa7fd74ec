/*
 * Provides two lazy caller lookups as RxJava 1 Observables, and neither does any work until
 * subscribed. fetchCallerData wraps a local contact search. fetchCallerPojo first waits for a
 * token Observable, then turns each emitted token into a contact-service search built from the
 * phone and type. Nothing is cached, so each subscription repeats the lookup.
 */
package com.dravivio.callerId.lookup;

import android.util.Log;

import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.rest.TimeAndTokenHelper;
import com.dravivio.rest.pojo.CallerIdPojoModel;
import com.dravivio.rest.services.ContactsService;
import com.dravivio.rest.services.RequestParams;
import com.dravivio.upload.ContactReader;

import java.util.concurrent.Callable;

import rx.functions.Func1;
import rx.Observable;

public class CallerIdLookup {

    private static final String TAG = CallerIdLookup.class.getSimpleName();

    /**
     * fromCallable runs ContactReader.findCallerId on the subscribing scheduler when subscribed,
     * and an exception it throws reaches the subscriber's onError. The returned model is emitted
     * once.
     */
    public Observable<CallerIdDataModel> fetchCallerData(final long phone,final String formattedNumber) {
        return Observable.fromCallable(new Callable<CallerIdDataModel>() {
           @Override
           public CallerIdDataModel call() throws Exception {

               return loadCallerData();
           }

           private CallerIdDataModel loadCallerData() {
               return ContactReader.findCallerId(phone,formattedNumber);
           }
       });

    }
    public Observable<CallerIdPojoModel> fetchCallerPojo(final long phone,final String type) {
       // flatMap starts one search request per token emission. An error from the token Observable
       // ends the stream before any request is made.
       return TimeAndTokenHelper.getTokenObservable().flatMap(new Func1<String, Observable<CallerIdPojoModel>>() {
           @Override
           public Observable<CallerIdPojoModel> call(String token) {
               Observable<CallerIdPojoModel> callerInfo;
               // An exception from building or starting the request is caught and passed to
               // Observable.error, so it never escapes this callback.
               try {
                   // The token is only logged here. The request parameters come from phone and
                   // type alone.
                   Log.d(TAG, "Timestamp: " + token);
                   callerInfo = ContactsService.getInstance(true).fetchContacts(RequestParams.ContactParams.buildSearchParams(phone, type));
               } catch (Exception e) {
                   e.printStackTrace();
                   callerInfo = Observable.error(e);
               }
               return callerInfo;
           }
       });


    }
}
