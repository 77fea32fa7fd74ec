package com.dravivio.data.model.others

import com.google.gson.annotations.SerializedName

/** The registered user of the library's services; stored as Gson JSON by AppPreferencesHelper. */
data class User(
    @SerializedName("id") var id: String? = null,
    @SerializedName("password") var password: String? = null
)
