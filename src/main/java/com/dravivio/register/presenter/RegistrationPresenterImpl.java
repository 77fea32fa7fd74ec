/*
 * Registers this device with the server. A token is fetched, an app key is decoded, and the
 * register endpoint is called with the Android id, the token and the key. A response is accepted
 * only if its secret passes a hash check; its id and password are then saved through
 * User.setIdentity, and a re-registration flag is cleared. The work runs on the io scheduler and
 * results arrive on the main thread, where the progress dialog is dismissed and completion opens
 * the home screen. Subscriptions are collected so that onDestroy can cancel them.
 */
package com.dravivio.register.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dravivio.R;
import com.dravivio.cipher.Hasher;
import com.dravivio.application.App;
import com.dravivio.application.ErrorType;
import com.dravivio.cipher.CipherConfig;
import com.dravivio.cipher.CipherUtil;
import com.dravivio.home.ui.HomeActivity;
import com.dravivio.register.model.User;
import com.dravivio.register.ui.RegistrationActivity;
import com.dravivio.register.view.WelcomeView;
import com.dravivio.rest.TimeAndTokenHelper;
import com.dravivio.rest.exception.NoInternetException;
import com.dravivio.rest.pojo.RegisterUserPojoModel;
import com.dravivio.rest.services.RequestParams;
import com.dravivio.rest.services.UsersService;
import com.dravivio.utils.CommonUtils;
import com.dravivio.utils.DialogUtils;
import com.dravivio.utils.LogUtils;
import com.dravivio.utils.PreferenceUtils;
import com.dravivio.utils.ProgressDialogHelper;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class RegistrationPresenterImpl implements RegistrationPresenter {

    private static final String TAG = RegistrationPresenterImpl.class.getSimpleName();

    private final WelcomeView view;
    private final RegistrationActivity activity;
    /**
     * Holds the last started subscription; the same object is also added to subscriptions, which
     * is what onDestroy cancels.
     */
    private Subscription subscription;

    /**
     * Gets one entry per startRegistration call; after onDestroy unsubscribes it, RxJava 1
     * unsubscribes any later addition at once.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private final RegistrationCallback callback;

    private ProgressDialogHelper progressDialog;

    public RegistrationPresenterImpl(RegistrationActivity context, WelcomeView view,
            RegistrationCallback callback) {
        this.view = view;
        this.callback = callback;
        this.activity = context;
        // Built once with the please-wait and creating-user texts, and reused across attempts.
        progressDialog = new ProgressDialogHelper(context, App.getContext().getString(R.string.please_wait),
                App.getContext().getString(R.string.creating_user));
    }

    @Override
    public void startRegistration() {
        // Shown before subscribing; onError, onCompleted and onDestroy each dismiss it.
        progressDialog.showDialog();

        subscription = registerUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Subscriber<RegisterUserPojoModel>() {
                            @Override
                            public void onNext(RegisterUserPojoModel response) {
                                // Only logs; navigation waits for onCompleted, which follows the
                                // single emitted model.
                                Log.d(TAG, "User registered successfully: " + response.getUserId());
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.v(TAG, "Error in registration : " + e.getMessage());
                                e.printStackTrace();
                                progressDialog.dismissDialog();

                                // HttpException failures only have their response logged and get no dialog.
                                // All other errors show either the no-internet or the try-again
                                // dialog.
                                if (e instanceof HttpException) {
                                    HttpException serverException = (HttpException) e;
                                    LogUtils.logResponse(TAG, serverException.response());
                                } else if (e instanceof NoInternetException) {
                                    DialogUtils.showErrorDialog(activity, ErrorType.NO_INTERNET);
                                } else {
                                    DialogUtils.showErrorDialog(activity, ErrorType.TRY_AGAIN);
                                }
                                Log.e(TAG, "Error occurred while registering user", e);

                            }

                            @Override
                            public void onCompleted() {
                                progressDialog.dismissDialog();
                                Log.d(TAG, "User registration task completed.");
                                // Reached only if no error occurred, so the identity has already
                                // been saved by then.
                                activity.startActivity(new Intent(activity, HomeActivity.class));
                                activity.finish();
                            }
                        });

        subscriptions.add(subscription);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // Cancels in-flight work so that late callbacks do not show dialogs or start activities
        // for a destroyed activity.
        subscriptions.unsubscribe();
        progressDialog.dismissDialog();
    }

    private Observable<RegisterUserPojoModel> registerUser() {

        // The register call is chained after the token via flatMap, so an error from the token
        // observable goes straight to onError as it is.
        return TimeAndTokenHelper.getTokenObservable().flatMap(new Func1<String, Observable<RegisterUserPojoModel>>() {
            @Override
            public Observable<RegisterUserPojoModel> call(String token) {

                try {
                    // The decoded key both goes into the request parameters and serves as the hash
                    // key for the secret check.
                    CipherUtil cipherUtil = new CipherUtil();
                    // Decode the bundled app key
                    String appKey = cipherUtil.decryptKey("aSDy9IJxDBr6M5ORQJp9z4vjtWEbWjFeiu7Q2xxPA0624yMRske4wKVPFZ8eKcr6",
                            CipherConfig.shiftOffsets, CipherConfig.shiftDirections);

                    return UsersService.getInstance(false)
                            .registerUser(RequestParams.UserParams.buildRegisterParams(CommonUtils.getAndroidId(), token,
                                    appKey))
                            .flatMap(new Func1<RegisterUserPojoModel, Observable<RegisterUserPojoModel>>() {

                                @Override
                                public Observable<RegisterUserPojoModel> call(RegisterUserPojoModel registerUserPojoModel) {

                                    // The first 8 characters of the hash of user id plus password
                                    // must equal the secret; if the hash began "3fa9c21b…", the
                                    // secret would have to be exactly "3fa9c21b".
                                    try {
                                        // Accept the response only if its secret matches the hash of user id and password
                                        if (!TextUtils.isEmpty(registerUserPojoModel.getSecret()) && Hasher.hash
                                                (registerUserPojoModel.getUserId() + registerUserPojoModel
                                                        .getPassword(), appKey).substring(0, 8).equals(registerUserPojoModel.getSecret())) {
                                            Log.d(TAG, "Secret Verified");
                                            // Nulls for the other fields leave their stored values
                                            // untouched, per setIdentity's rules.
                                            User.setIdentity(registerUserPojoModel.getUserId(),
                                                    registerUserPojoModel.getPassword(), null, null, null, null, null);
                                            PreferenceUtils.setBoolean("REQ_RE_REGISTERATION", false);
                                            return Observable.just(registerUserPojoModel);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Reached when the secret is empty, does not match, or
                                    // verification threw. The failure then reaches subscribers as
                                    // a plain RuntimeException, neither HttpException nor
                                    // NoInternetException.
                                    throw Exceptions.propagate(new RuntimeException());
                                }
                            });

                } catch (Exception e) {

                    // Failures while building the request, such as key decoding, become a plain
                    // RuntimeException, so the subscriber shows the try-again dialog.
                    throw Exceptions.propagate(new RuntimeException());
                }
            }
        });

    }
}
