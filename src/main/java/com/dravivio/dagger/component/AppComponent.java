/*
 * Declares the app-wide singleton graph: the Application bound through the Builder, the providers
 * of the two modules and the injectors of ActivityBuilder. Its entry points fill DraviVio and the
 * caller-ID popup and hand out the WorkerFactory.
 */
package com.dravivio.dagger.component;

import android.app.Application;

import com.dravivio.DraviVio;
import com.dravivio.dagger.builder.ActivityBuilder;
import com.dravivio.dagger.module.AppModule;
import com.dravivio.dagger.module.DataModule;
import com.dravivio.ui.caller_id.CallerIdPopup;

import javax.inject.Singleton;

import androidx.work.WorkerFactory;
import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

@Singleton
@Component(modules = {AndroidInjectionModule.class, AppModule.class, DataModule.class, ActivityBuilder.class})
public interface AppComponent {

    void inject(DraviVio app);

    void inject(CallerIdPopup popup);

    WorkerFactory workerFactory();

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        AppComponent build();
    }
}
