/*
 * Builds the object graph behind AppComponent. initialize chains Providers from the Application
 * through Gson, the preferences, the database and the server services to DataManager and the
 * ViewModelProviderFactory. The nested factories fill each activity's fields when DraviVio's
 * dispatching injector is asked to inject it. DoubleCheck holds one Gson and one preferences
 * helper per component, and every other binding is built again on each get(), so each view-model
 * factory gets a fresh DataManager whose services are built on the library's current URLs. The
 * Builder is the only way in, and the Application must be set on it.
 */
package com.dravivio.dagger.component;

import android.app.Application;
import android.content.Context;

import com.dravivio.DraviVio;
import com.dravivio.ViewModelProviderFactory;
import com.dravivio.dagger.module.DataModule;
import com.dravivio.data.AppDataManager_Factory;
import com.dravivio.data.DataManager;
import com.dravivio.data.local.db.AppDbHelper_Factory;
import com.dravivio.data.local.db.DbHelper;
import com.dravivio.data.remote.ApiHelper;
import com.dravivio.data.remote.AppApiHelper_Factory;
import com.dravivio.ui.block.CallBlockActivity;
import com.dravivio.ui.block.CallBlockAdapter;
import com.dravivio.ui.register.RegisterActivity;
import com.dravivio.utils.country_provider.CountryProvider;
import com.dravivio.utils.dialog.DialogProvider;
import com.dravivio.ui.call_detail.callhistory.CallHistoryActivity;
import com.dravivio.ui.searchresult.SearchResultActivity;
import com.dravivio.ui.searchresult.SearchResultAdapter;
import com.dravivio.dagger.module.AppModule;
import com.dravivio.data.local.pref.AppPreferencesHelper;
import com.dravivio.data.local.pref.AppPreferencesHelper_Factory;
import com.dravivio.data.local.pref.PreferencesHelper;
import com.dravivio.ui.call_dialog.AfterCallDialogActivity;
import com.dravivio.ui.caller_id.CallerIdPopup;
import com.dravivio.ui.caller_id.CallerIdViewModel;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Provider;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.work.WorkerFactory;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

/**
 * The component Dagger generates for {@link AppComponent}, kept by hand in the generated style (the build runs
 * no annotation processing).
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Kept for the entry points that call module methods directly: workerFactory and the DraviVio
   * injection.
   */
  private final AppModule appModule;

  private final DaggerAppComponent appComponent = this;

  private Provider<Application> applicationProvider;

  private Provider<Context> provideContextProvider;

  private Provider<String> providePreferenceNameProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<AppPreferencesHelper> appPreferencesHelperProvider;

  private Provider<PreferencesHelper> providePreferencesHelperProvider;

  private Provider<DbHelper> provideDbHelperProvider;

  private Provider<ApiHelper> provideApiHelperProvider;

  private Provider<DataManager> provideDataManagerProvider;

  private Provider<ViewModelProviderFactory> viewModelProviderFactoryProvider;

  private DaggerAppComponent(AppModule appModuleParam, Application applicationParam) {
    this.appModule = appModuleParam;
    initialize(appModuleParam, applicationParam);
  }

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * The order matters where a provider object is passed in rather than read inside a lambda.
   * AppPreferencesHelper_Factory.create receives the context, name and Gson providers themselves,
   * so those fields must be assigned above it. A lambda reads its fields only when get() runs.
   */
  private void initialize(final AppModule appModuleParam, final Application applicationParam) {
    this.applicationProvider = InstanceFactory.create(applicationParam);
    this.provideContextProvider = () -> appModuleParam.provideContext(applicationProvider.get());
    this.providePreferenceNameProvider = appModuleParam::providePreferenceName;
    // DoubleCheck caches the first Gson built, so this @Singleton binding gives one instance per
    // component.
    this.provideGsonProvider = DoubleCheck.provider((Provider<Gson>) appModuleParam::provideGson);
    this.appPreferencesHelperProvider = AppPreferencesHelper_Factory.create(provideContextProvider, providePreferenceNameProvider, provideGsonProvider);
    // Cached the same way, so every DataManager shares one preferences helper, while the
    // AppPreferencesHelper provider itself stays unscoped.
    this.providePreferencesHelperProvider = DoubleCheck.provider((Provider<PreferencesHelper>) () -> appModuleParam.providePreferencesHelper(appPreferencesHelperProvider.get()));
    this.provideDbHelperProvider = () -> DataModule.provideDbHelper(AppDbHelper_Factory.newInstance());
    // Each call builds four Retrofit services from DataModule, each reading CallerIdLibraryApp's
    // ApiModel at that moment, and wraps them in a new AppApiHelper.
    this.provideApiHelperProvider = () -> DataModule.provideApiHelper(AppApiHelper_Factory.newInstance(DataModule.provideUserServiceV1(provideGsonProvider.get()), DataModule.provideContactServiceV1(provideGsonProvider.get()), DataModule.provideContactServiceV2(provideGsonProvider.get()), DataModule.provideIpAddressService(provideGsonProvider.get())));
    // Each get() gives a new AppDataManager with new database and API helpers, the shared
    // preferences helper and the Application as its context.
    this.provideDataManagerProvider = () -> DataModule.provideDataManager(AppDataManager_Factory.newInstance(provideContextProvider.get(), provideDbHelperProvider.get(), providePreferencesHelperProvider.get(), provideApiHelperProvider.get()));
    // Each get() builds a new factory over a new DataManager, and each activity injector below
    // calls it once per injection.
    this.viewModelProviderFactoryProvider = () -> new ViewModelProviderFactory(provideDataManagerProvider.get());
  }

  /** The injector factory of each Android component, by its class. */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // A LinkedHashMap keeps insertion order, and the map is returned unmodifiable. Each value
    // builds a new subcomponent factory on each lookup.
    Map<Class<?>, Provider<AndroidInjector.Factory<?>>> map = new LinkedHashMap<>();
    map.put(CallBlockActivity.class, CallBlockActivitySubcomponentFactory::new);
    map.put(RegisterActivity.class, RegisterActivitySubcomponentFactory::new);
    map.put(CallHistoryActivity.class, CallHistoryActivitySubcomponentFactory::new);
    map.put(SearchResultActivity.class, SearchResultActivitySubcomponentFactory::new);
    map.put(AfterCallDialogActivity.class, AfterCallDialogActivitySubcomponentFactory::new);
    return Collections.unmodifiableMap(map);
  }

  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    // No string-keyed injectors are used, hence the empty map, so only the five classes above can
    // be injected through this injector.
    return DispatchingAndroidInjector_Factory.newInstance(mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  @Override
  public void inject(DraviVio app) {
    injectDraviVio(app);
  }

  @Override
  public void inject(CallerIdPopup popup) {
    // The popup is filled directly, without the dispatching injector, and on each inject call its
    // view model gets its own new DataManager.
    popup.mCallerIdVM = new CallerIdViewModel(provideDataManagerProvider.get());
  }

  @Override
  public WorkerFactory workerFactory() {
    return appModule.provideWorkerFactory();
  }

  private DraviVio injectDraviVio(DraviVio instance) {
    // A new dispatching injector is built on each call, and DraviVio keeps the one from the latest
    // call.
    instance.androidInjector = dispatchingAndroidInjectorOfObject();
    // The user is read from preferences once, here. A later setUser does not change the Optional
    // already held, and the Optional is empty when no user is stored.
    instance.user = appModule.provideUser(providePreferencesHelperProvider.get());
    return instance;
  }

  private final class RegisterActivitySubcomponentFactory implements AndroidInjector.Factory<RegisterActivity> {
    @Override
    public AndroidInjector<RegisterActivity> create(RegisterActivity arg0) {
      // A null activity fails at once with a NullPointerException, before any injector exists.
      Preconditions.checkNotNull(arg0);
      // The returned injector sets only the view-model factory on the instance it is given.
      return instance -> instance.factory = viewModelProviderFactoryProvider.get();
    }
  }

  private final class CallBlockActivitySubcomponentFactory implements AndroidInjector.Factory<CallBlockActivity> {
    @Override
    public AndroidInjector<CallBlockActivity> create(CallBlockActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return instance -> {
        instance.factory = viewModelProviderFactoryProvider.get();
        instance.mCallBlockAdapter = new CallBlockAdapter();
        // The layout manager takes arg0, the activity passed to create, as its context. The
        // adapter and the dialog and country providers are new for each injection.
        instance.mLayoutManager = new LinearLayoutManager(arg0);
        instance.dialogProvider = new DialogProvider();
        instance.countryProvider = new CountryProvider();
      };
    }
  }

  private final class CallHistoryActivitySubcomponentFactory implements AndroidInjector.Factory<CallHistoryActivity> {
    @Override
    public AndroidInjector<CallHistoryActivity> create(CallHistoryActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return instance -> instance.factory = viewModelProviderFactoryProvider.get();
    }
  }

  private final class SearchResultActivitySubcomponentFactory implements AndroidInjector.Factory<SearchResultActivity> {
    @Override
    public AndroidInjector<SearchResultActivity> create(SearchResultActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return instance -> {
        instance.factory = viewModelProviderFactoryProvider.get();
        instance.mResultAdapter = new SearchResultAdapter();
        instance.mLayoutManager = new LinearLayoutManager(arg0);
      };
    }
  }

  private final class AfterCallDialogActivitySubcomponentFactory implements AndroidInjector.Factory<AfterCallDialogActivity> {
    @Override
    public AndroidInjector<AfterCallDialogActivity> create(AfterCallDialogActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return instance -> {
        instance.factory = viewModelProviderFactoryProvider.get();
        instance.dialogProvider = new DialogProvider();
      };
    }
  }

  private static final class Builder implements AppComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      // A null application fails here with a NullPointerException rather than later at build.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws when application was never called. The AppModule is always a new instance, because
      // this Builder takes none from the caller.
      Preconditions.checkBuilderRequirement(application, Application.class);
      return new DaggerAppComponent(new AppModule(), application);
    }
  }
}
