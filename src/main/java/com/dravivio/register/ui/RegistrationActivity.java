/*
 * Serves as the registration screen. On create it shows the welcome layout, then either goes
 * straight to home when a stored identity exists or hands itself to ConfigRegistry for wiring. The
 * nested injector builds a PresenterHolder whose factory creates the presenter with this activity
 * as both context and callback. It then attaches the welcome view to the holder and registers the
 * presenter as an observer of the activity.
 */
package com.dravivio.register.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.dravivio.R;
import com.dravivio.core.base.BaseActivity;
import com.dravivio.core.ViewFinder;
import com.dravivio.core.PresenterHolder;
import com.dravivio.core.ConfigRegistry;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.register.model.User;
import com.dravivio.register.presenter.RegistrationPresenter;
import com.dravivio.register.presenter.RegistrationPresenterImpl;
import com.dravivio.register.view.WelcomeView;
import com.dravivio.register.view.WelcomeViewImpl;

public class RegistrationActivity extends BaseActivity implements RegistrationPresenter.RegistrationCallback {

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Null means that no user id is stored or that rebuilding the user threw, and in either
        // case the registration UI is wired.
        User user = User.getIdentity();
        if (user != null) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing removes this screen from the back stack, so Back from home does not return
            // to it.
            finish();
        } else {
            ConfigRegistry.apply(this);
        }

    }

    public static class RegistrationInjector implements ConfigRegistry.Configurator<RegistrationActivity> {

        /**
         * Called from the holder's factory below; being protected, subclasses can override it to
         * supply a different presenter.
         */
        protected RegistrationPresenterImpl createPresenter(@NonNull final RegistrationActivity context, @NonNull WelcomeView view,
                @NonNull RegistrationPresenter.RegistrationCallback callback) {
            return new RegistrationPresenterImpl(context, view, callback);
        }

        @Override
        public void configure(final RegistrationActivity activity) {
            PresenterHolder<WelcomeView, RegistrationPresenter> holder =
                    new PresenterHolder<>(
                            new PresenterHolder.PresenterFactory<WelcomeView, RegistrationPresenter>() {
                                @NonNull
                                @Override
                                public RegistrationPresenter create(@NonNull WelcomeView view) {

                                    return createPresenter(activity, view, activity);
                                }
                            });
            // The view's constructor calls createPresenter on the holder, so the presenter is
            // created here, before getPresenter is read on the next line.
            new WelcomeViewImpl(ViewFinder.of(activity), holder);
            activity.addObserver(holder.getPresenter());
        }
    }
}
