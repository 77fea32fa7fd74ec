package com.dravivio.ui.register

interface RegisterNavigator {

    fun handleError(throwable: Throwable)

    fun onRegisterClick()

    fun openUserRegistered()
}
