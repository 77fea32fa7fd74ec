package com.renbero.library.rest.services;

import com.dravivio.data.model.db.SearchModel;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/** The library's contact services: Version1 on ApiModel's {@code search} URL, Version2 on its {@code upload} URL. */
public interface ContactService {

    /**
     * Each call returns an rx Observable, and no request is sent until it is subscribed.
     */
    interface Version1 {

        /** One page of the people known for a number (a country's ISO code reads a national number). */
        @GET("v1/contacts/search")
        Observable<List<SearchModel>> search(@Query("number") String number, @Query("page") int page,
                                             @Query("country_code") String countryCode);
    }

    interface Version2 {
    }
}
