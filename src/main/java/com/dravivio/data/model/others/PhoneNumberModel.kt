package com.dravivio.data.model.others

import java.io.Serializable

/**
 * A phone number and, when known, the name it goes by. It travels between screens as Gson JSON.
 */
class PhoneNumberModel(var number: String = "", var name: String? = null) : Serializable
