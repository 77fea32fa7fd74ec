package com.dravivio.data.model.others

import java.io.Serializable

/**
 * One call's caller data as the after-call dialog and the caller-ID popup show it. Serializable
 * (and not Parcelable) because it travels as an intent extra read with getSerializableExtra.
 */
class CallInfoTransferModel(
    var phone: String? = null,
    var name: String? = null,
    var country: String? = null,
    var photo: String? = null
) : Serializable
