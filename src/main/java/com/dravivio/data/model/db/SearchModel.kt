/*
 * Stores search history rows in the ActiveAndroid table SearchModel, one row per searched phone
 * with its name, country code, time and photo. The companion object reads rows back newest first
 * or by id, and deletes rows that match a time value.
 */
package com.dravivio.data.model.db

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import java.io.Serializable

@Table(name = "SearchModel")
class SearchModel : Model, Serializable {

    @Column(name = "formatted_phone")
    var formattedPhone = ""

    @Column(name = "display_phone")
    var displayPhone = ""

    @Column(name = "name")
    var name: String? = null

    @Column(name = "country_code")
    var country_code: String? = null

    @Column(name = "time")
    var time: String? = null

    @Column(name = "photo")
    var photo: String? = null


    /**
     * ActiveAndroid needs this no-argument constructor to build instances when it loads rows.
     */
    constructor() : super() {

    }

    constructor(
        name: String,
        formattedPhone: String,
        country_code: String,
        time: String,
        displayPhone: String,
        image: String
    ) : this() {
        this.name = name
        this.formattedPhone = formattedPhone
        this.country_code = country_code
        this.time = time
        this.displayPhone = displayPhone
        // The image argument is stored in the photo column.
        photo = image
    }


    companion object {
        fun getSearchModelList(): List<SearchModel> {
            // Sorting by id in descending order puts the most recently saved rows first.
            return Select().from(SearchModel::class.java).orderBy("id DESC").execute()
        }

        fun getSearchModel(id: String): SearchModel {
            return Select().from(SearchModel::class.java).where("id = ?", id).executeSingle()
        }

        /**
         * Deletes every row whose time equals the argument; any exception is caught and returned
         * as null instead of a list.
         */
        fun deleteSearchModel(time: String): List<SearchModel>? {
            return try {
                Delete().from(SearchModel::class.java).where("time = ?", time).execute()
            } catch (e: Exception) {
                null
            }

        }
    }


}
