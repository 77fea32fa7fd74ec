package com.dravivio.ui.register

import com.dravivio.data.DataManager
import com.dravivio.ui.base.BaseViewModel
import com.renbero.library.CallerIdLibraryApp
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RegisterViewModel(dataManager: DataManager) : BaseViewModel<RegisterNavigator>(dataManager) {

    private var subscription: Subscription? = null

    /** Bound to the register button. */
    fun onRegisterClick() {
        navigator?.onRegisterClick()
    }

    /**
     * Registers the device with the library's user service, stores the returned user and hands its
     * credentials to the library; the navigator then opens the next screen, or shows the error.
     */
    fun register(countryIso: String, phoneCode: String) {
        subscription?.unsubscribe()
        subscription = dataManager.registerUser(countryIso, phoneCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ user ->
                dataManager.setUser(user)
                CallerIdLibraryApp.setCredentials(user.id, user.password)
                navigator?.openUserRegistered()
            }, { t -> navigator?.handleError(t) })
    }

    override fun onCleared() {
        subscription?.unsubscribe()
    }
}
