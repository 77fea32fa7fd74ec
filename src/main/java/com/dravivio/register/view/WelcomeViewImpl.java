/*
 * Binds the welcome screen's widgets and gates registration on user input. The constructor obtains
 * its presenter from the holder, passing itself, and then looks up the views. Tapping accept
 * starts registration only when the terms box is ticked and the network is reported available;
 * otherwise a toast says which check failed. Failures reported through onResult are shown as a
 * snackbar on the root view.
 */
package com.dravivio.register.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.core.PresenterHolder;
import com.dravivio.core.ViewFinder;
import com.dravivio.register.presenter.RegistrationPresenter;
import com.dravivio.utils.CommonUtils;

public class WelcomeViewImpl implements WelcomeView {

    @NonNull
    private final RegistrationPresenter presenter;
    private View rootView;
    private Button acceptButton;

    public WelcomeViewImpl(@NonNull ViewFinder viewFinder,
            @NonNull PresenterHolder<WelcomeView, RegistrationPresenter> presenterHolder) {
        // The presenter is created before the views are bound; its constructor keeps the view
        // reference but does not call into it.
        this.presenter = presenterHolder.createPresenter(this);
        bindViews(viewFinder);
    }

    private void bindViews(ViewFinder viewFinder) {
        rootView = viewFinder.requireView(R.id.welcomeRootView);

        TextView tncView = (TextView) viewFinder.requireView(R.id.txtIagree);
        // Wrapped in an HTML underline tag so that the terms text looks like a link.
        tncView.setText(Html.fromHtml("<u>" + App.getContext().getString(R.string.tnc) + "</u>"));
        tncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openUrl(App.getContext(), App.getContext().getString(R.string.terms_of_use), "http://api.service.example/terms");
            }
        });

        final CheckBox termsCheckBox = (CheckBox) viewFinder.requireView(R.id.check_terms_condition);
        // The listener reads acceptButton, which is assigned further down; it runs only on later
        // check changes.
        termsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The colour is only a visual hint; the click handler checks the box again before
                // proceeding.
                if (isChecked)
                    acceptButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_gradient_start));
                else
                    acceptButton.setTextColor(ContextCompat.getColor(App.getContext(), R.color.gray));
            }
        });

        acceptButton = (Button) viewFinder.requireView(R.id.btnAcceptConditions);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in order: the terms box first, then network availability, and only one
                // toast is shown per tap.
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.ask_accept_tnc), Toast.LENGTH_LONG).show();
                } else if (!CommonUtils.isNetworkAvailable()) {
                    Toast.makeText(App.getContext(), App.getContext().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                } else {
                    presenter.startRegistration();
                }
            }
        });
    }

    @Override
    public void onResult(boolean result, @Nullable Throwable error) {
        // Only a failure that comes with a Throwable shows a snackbar; a success, or a failure
        // with no error, shows nothing.
        if (!result && error != null) {
            Snackbar.make(rootView, error.getMessage(), Snackbar.LENGTH_LONG).show();
        }
    }
}
