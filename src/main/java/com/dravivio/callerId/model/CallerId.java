/*
 * Maps caller records to an ActiveAndroid table named CallerId with cid, name and photo columns.
 * The Gson names match the column names, so the same JSON keys fill a row. cid is unique with
 * REPLACE on conflict, so saving a record with an existing cid replaces that row instead of adding
 * one.
 */
package com.dravivio.callerId.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

@Table(name = "CallerId")
public class CallerId extends Model {
    @Column(name = "cid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    @SerializedName("cid")
    private long cid;

    @Column(name = "name")
    @SerializedName("name")
    private String name;

    @Column(name = "photo")
    @SerializedName("photo")
    private String photo;

    public String getName() {
        return name;
    }

    /**
     * The stored cid is the phone number, which is why this getter returns it.
     */
    public long getPhone() {
        return cid;
    }

    public String getPhoto() {
        return photo;
    }

    public CallerId() {
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public CallerId(long _phone, String _name, String _photo) {
        this.cid = _phone;
        this.name = _name;
        this.photo = _photo;
    }

    /**
     * Queries by cid and returns one matching row through executeSingle.
     */
    public static CallerId getCallerId(long phone) {
        return new Select().from(CallerId.class).where("cid = ?", phone).executeSingle();

    }
}
