package com.dravivio.ui.call_dialog

interface AfterCallNavigator {
    fun closeDialog()
    fun call()
    fun blockCaller()
    fun save()
}
