/*
 * Creates a Retrofit service whose OkHttp client checks the network before each call and, when
 * asked, adds basic authentication. Each call to create builds a new client and a new Retrofit
 * instance; the service classes keep one result per authentication mode. Calls come back as RxJava
 * observables, and bodies are parsed as JSON with Gson.
 */
package com.dravivio.rest;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.register.model.User;
import com.dravivio.rest.exception.NoInternetException;
import com.dravivio.utils.CommonUtils;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the Java generation against the base URL of the string resource
 * rest_base_url. Requests fail with NoInternetException when the device has no network; an
 * authenticated client sends the stored identity as basic credentials.
 */
public class RestClient {

    public static <T> T create(Class<T> service, final boolean authenticated) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // This is checked for each request. A request with no network fails at
                        // once with NoInternetException, which is an IOException and so reaches
                        // subscribers as an error, like any other network failure.
                        if (!CommonUtils.isNetworkAvailable()) {
                            throw new NoInternetException();
                        }
                        Request request = chain.request();
                        // The identity is read for each request; while it is null, an
                        // authenticated client sends the request without the header.
                        User user = authenticated ? User.getIdentity() : null;
                        if (user != null) {
                            request = request.newBuilder()
                                    .header("Authorization", Credentials.basic(user.getUserId(), user.getPassword()))
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.rest_base_url))
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
