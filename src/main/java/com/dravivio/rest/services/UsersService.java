/*
 * Wraps the registration endpoint in one service per authentication mode, built on first request
 * by the synchronized getInstance and reused afterwards.
 */
package com.dravivio.rest.services;

import com.dravivio.rest.RestClient;
import com.dravivio.rest.pojo.RegisterUserPojoModel;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's user endpoints.
 */
public class UsersService {

    interface UsersApi {
        /**
         * FormUrlEncoded is what lets FieldMap send the params as a form body, such as the
         * android_id, token and app_key built by RequestParams.UserParams.
         */
        @FormUrlEncoded
        @POST("users/register")
        Observable<RegisterUserPojoModel> register(@FieldMap Map<String, String> params);
    }

    private static UsersService instance;
    private static UsersService authenticatedInstance;

    private final UsersApi api;

    private UsersService(boolean authenticated) {
        api = RestClient.create(UsersApi.class, authenticated);
    }

    public static synchronized UsersService getInstance(boolean authenticated) {
        if (authenticated) {
            if (authenticatedInstance == null) {
                authenticatedInstance = new UsersService(true);
            }
            return authenticatedInstance;
        }
        if (instance == null) {
            instance = new UsersService(false);
        }
        return instance;
    }

    public Observable<RegisterUserPojoModel> registerUser(Map<String, String> params) {
        // Nothing is sent until the returned observable is subscribed.
        return api.register(params);
    }
}
