package com.dravivio.dagger.builder;

import com.dravivio.ui.searchresult.SearchResultActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The Kotlin activities that get an injector; DaggerAppComponent keeps their generated subcomponents. */
@Module
public abstract class ActivityBuilder {

    @ContributesAndroidInjector
    abstract SearchResultActivity bindSearchResultActivity();
}
