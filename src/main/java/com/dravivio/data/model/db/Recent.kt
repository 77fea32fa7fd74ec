package com.dravivio.data.model.db

import java.io.Serializable

/**
 * One call of a number as the call log holds it: its kind (a CallLog.Calls type) and when it
 * happened (epoch milliseconds).
 */
class Recent(val type: Int, val date: Long) : Serializable
