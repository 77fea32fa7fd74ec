/*
 * Binds DbHelper, ApiHelper and DataManager to their App implementations, and builds the four
 * Retrofit services of the caller-ID library, each on a different URL of its ApiModel: user,
 * search, upload and base. All methods are static, so the component calls them without a module
 * instance, and each service call builds a new Retrofit.
 */
package com.dravivio.dagger.module;

import com.dravivio.data.AppDataManager;
import com.dravivio.data.DataManager;
import com.dravivio.data.local.db.AppDbHelper;
import com.dravivio.data.local.db.DbHelper;
import com.dravivio.data.remote.ApiHelper;
import com.dravivio.data.remote.AppApiHelper;
import com.google.gson.Gson;
import com.renbero.library.CallerIdLibraryApp;
import com.renbero.library.rest.services.ContactService;
import com.renbero.library.rest.services.IpAddressService;
import com.renbero.library.rest.services.UserService;

import dagger.Module;
import dagger.Provides;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The data layer of the Kotlin screens. The library's services are built on the URLs of the ApiModel the
 * library holds when they are provided, so a later remote-config change reaches the next screen.
 */
@Module
public class DataModule {

    @Provides
    public static DbHelper provideDbHelper(AppDbHelper appDbHelper) {
        return appDbHelper;
    }

    @Provides
    public static ApiHelper provideApiHelper(AppApiHelper appApiHelper) {
        return appApiHelper;
    }

    @Provides
    public static DataManager provideDataManager(AppDataManager appDataManager) {
        return appDataManager;
    }

    @Provides
    public static UserService.Version1 provideUserServiceV1(Gson gson) {
        return retrofit(CallerIdLibraryApp.getApiModel().getUser(), gson).create(UserService.Version1.class);
    }

    @Provides
    public static ContactService.Version1 provideContactServiceV1(Gson gson) {
        return retrofit(CallerIdLibraryApp.getApiModel().getSearch(), gson).create(ContactService.Version1.class);
    }

    @Provides
    public static ContactService.Version2 provideContactServiceV2(Gson gson) {
        // Version2 is built on the upload URL, while Version1 is built on the search URL.
        return retrofit(CallerIdLibraryApp.getApiModel().getUpload(), gson).create(ContactService.Version2.class);
    }

    @Provides
    public static IpAddressService provideIpAddressService(Gson gson) {
        return retrofit(CallerIdLibraryApp.getApiModel().getBase(), gson).create(IpAddressService.class);
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so one is added when
     * missing: "api/v1" becomes "api/v1/", and "api/v1/" stays as it is. Responses are parsed with
     * the given Gson, and the Rx call adapter lets service methods return rx Observables.
     */
    private static Retrofit retrofit(String baseUrl, Gson gson) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
