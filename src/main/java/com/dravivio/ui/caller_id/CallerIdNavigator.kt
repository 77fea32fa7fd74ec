package com.dravivio.ui.caller_id

interface CallerIdNavigator {
    fun closeDialog()
}
