/*
 * Lists the five activities that get member injection. Each @ContributesAndroidInjector method
 * names one activity, and DaggerAppComponent maps that class to a factory that fills the
 * activity's fields.
 */
package com.dravivio.dagger.builder;

import com.dravivio.ui.block.CallBlockActivity;
import com.dravivio.ui.register.RegisterActivity;
import com.dravivio.ui.call_detail.callhistory.CallHistoryActivity;
import com.dravivio.ui.searchresult.SearchResultActivity;
import com.dravivio.ui.call_dialog.AfterCallDialogActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/** The Kotlin activities that get an injector; DaggerAppComponent keeps their generated subcomponents. */
@Module
public abstract class ActivityBuilder {

    /**
     * Only the return type matters here: it picks the activity class that is keyed in the injector
     * map.
     */
    @ContributesAndroidInjector
    abstract CallBlockActivity bindCallBlockActivity();

    @ContributesAndroidInjector
    abstract RegisterActivity bindRegisterActivity();

    @ContributesAndroidInjector
    abstract CallHistoryActivity bindCallHistoryActivity();

    @ContributesAndroidInjector
    abstract SearchResultActivity bindSearchResultActivity();

    @ContributesAndroidInjector
    abstract AfterCallDialogActivity bindAfterCallDialogActivity();
}
