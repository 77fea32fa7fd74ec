package com.dravivio.ui.block

import com.dravivio.data.model.db.CallBlockModel

/**
 * These are the callbacks from CallBlockViewModel to its screen.
 */
interface CallBlockNavigator {

    /**
     * Receives input errors and failed saves.
     */
    fun handleError(t: Throwable)

    /** Asks the user to confirm the entry before it is saved. */
    fun confirmAddBlockContact(callBlockModel: CallBlockModel, isCountry: Boolean)
}
