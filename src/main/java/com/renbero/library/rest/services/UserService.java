package com.renbero.library.rest.services;

import com.dravivio.data.model.others.User;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/** The library's user service, on ApiModel's {@code user} URL. */
public interface UserService {

    /**
     * Form-encoded POST, so both fields go in the request body. Retrofit leaves out a field whose
     * value is null.
     */
    interface Version1 {

        /** Registers a device; the answer is the new user's id and password. */
        @FormUrlEncoded
        @POST("v1/user/register")
        Observable<User> register(@Field("country_iso") String countryIso, @Field("phone_code") String phoneCode);
    }
}
