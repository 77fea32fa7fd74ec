package com.dravivio.data.local.db

import com.dravivio.data.model.db.CallBlockModel

/** The app's stored rows, as the screens read and write them. */
interface DbHelper {

    /** The block list, newest first. */
    fun getCallBlocks(): List<CallBlockModel>

    /**
     * Returns the stored row's id.
     */
    fun saveCallBlock(model: CallBlockModel): Long
}
