package com.dravivio.ui.call_detail.callhistory

/** The call-history screen takes nothing from its view model but the completion it observes. */
interface CallHistoryNavigator
