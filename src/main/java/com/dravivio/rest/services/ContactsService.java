package com.dravivio.rest.services;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.rest.pojo.CallerIdPojoModel;

import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The caller-ID server's contact search. HTTP errors arrive as retrofit2.HttpException.
 */
public class ContactsService {

    interface Api {
        @GET("contacts/search")
        Observable<CallerIdPojoModel> fetchContacts(@QueryMap Map<String, String> params);
    }

    private static ContactsService instance;
    private final Api api;

    private ContactsService(Api api) {
        this.api = api;
    }

    public static synchronized ContactsService getInstance(boolean authenticated) {
        if (instance == null) {
            instance = new ContactsService(new Retrofit.Builder()
                    .baseUrl(App.getContext().getString(R.string.rest_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(Api.class));
        }
        return instance;
    }

    /** @param params from RequestParams.ContactParams.buildSearchParams */
    public Observable<CallerIdPojoModel> fetchContacts(Map<String, String> params) {
        return api.fetchContacts(params);
    }
}
