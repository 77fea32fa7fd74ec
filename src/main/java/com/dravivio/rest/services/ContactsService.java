/*
 * Wraps the contact-search endpoint in one service per authentication mode. getInstance builds the
 * plain or the authenticated instance on its first request and returns that same instance
 * afterwards. Because it is synchronized, concurrent first calls still build only one of each.
 */
package com.dravivio.rest.services;

import com.dravivio.rest.RestClient;
import com.dravivio.rest.pojo.CallerIdPojoModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The server's contact search. HTTP errors arrive as retrofit2.HttpException.
 */
public class ContactsService {

    interface ContactsApi {
        @GET("contacts/search")
        Observable<CallerIdPojoModel> search(@QueryMap Map<String, String> params);
    }

    private static ContactsService instance;
    private static ContactsService authenticatedInstance;

    private final ContactsApi api;

    private ContactsService(boolean authenticated) {
        api = RestClient.create(ContactsApi.class, authenticated);
    }

    public static synchronized ContactsService getInstance(boolean authenticated) {
        if (authenticated) {
            if (authenticatedInstance == null) {
                authenticatedInstance = new ContactsService(true);
            }
            return authenticatedInstance;
        }
        if (instance == null) {
            instance = new ContactsService(false);
        }
        return instance;
    }

    /** @param params from RequestParams.ContactParams.buildSearchParams */
    public Observable<CallerIdPojoModel> fetchContacts(Map<String, String> params) {
        // The params become the query string, for example phone=4930123 and type=i in any order.
        // The request is sent only when the observable is subscribed.
        return api.search(params);
    }
}
