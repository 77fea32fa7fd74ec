/*
 * Reads and writes the block list through ActiveAndroid.
 */
package com.dravivio.data.local.db

import com.activeandroid.query.Select
import com.dravivio.data.model.db.CallBlockModel
import javax.inject.Inject

/** DbHelper over the ActiveAndroid tables. */
class AppDbHelper @Inject constructor() : DbHelper {

    /**
     * Id is ActiveAndroid's row key and grows with each insert, so sorting by descending Id puts
     * the newest entry first.
     */
    override fun getCallBlocks(): List<CallBlockModel> =
        Select().from(CallBlockModel::class.java).orderBy("Id DESC").execute<CallBlockModel>()

    override fun saveCallBlock(model: CallBlockModel): Long = model.save()
}
