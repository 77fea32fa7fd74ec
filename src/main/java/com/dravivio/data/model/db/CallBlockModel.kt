package com.dravivio.data.model.db

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.dravivio.ui.block.CallBlockType

/** An entry of the Kotlin block list: a number, or a country's dial code when type is COUNTRY. */
@Table(name = "CallBlockModel")
class CallBlockModel : Model {

    @Column(name = "name")
    var name: String? = null

    @Column(name = "blocked_number")
    var blockedNumber: String? = null

    @Column(name = "country_code")
    var country_code: String? = null

    @Column(name = "location_prefix")
    var locationPrefix: String? = null

    @Column(name = "added_from_contact")
    var addedFromContact: Boolean = false

    /**
     * Stores the CallBlockType code rather than the enum, so the column stays an int.
     */
    @Column(name = "type")
    var type: Int = CallBlockType.DEFAULT.code

    /**
     * New entries default to blocked.
     */
    @Column(name = "blocked")
    var blocked: Boolean = true

    /** ActiveAndroid builds rows through this constructor when loading query results. */
    constructor() : super()

    /**
     * phone fills blockedNumber and country fills country_code. blockType is a CallBlockType code,
     * stored as given.
     */
    constructor(
        name: String?,
        phone: String?,
        country: String?,
        locationPrefix: String?,
        addedFromContact: Boolean,
        blockType: Int
    ) : this() {
        this.name = name
        this.blockedNumber = phone
        this.country_code = country
        this.locationPrefix = locationPrefix
        this.addedFromContact = addedFromContact
        this.type = blockType
    }
}
