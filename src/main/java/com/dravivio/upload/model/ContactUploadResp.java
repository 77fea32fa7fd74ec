/*
 * Holds the count that Gson reads from the JSON field "count"; it is exposed only through its
 * getter.
 */
package com.dravivio.upload.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactUploadResp implements Serializable {
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
