package com.renbero.library.model;

import com.google.gson.annotations.SerializedName;

/** The base URLs of the library's services, as the remote config's "api" JSON names them. */
public class ApiModel {
    /**
     * Gson fills these by JSON key, and a key missing from the JSON leaves its field null.
     */
    @SerializedName("base")
    private String base;

    @SerializedName("user")
    private String user;

    @SerializedName("search")
    private String search;

    @SerializedName("upload")
    private String upload;

    public String getBase() {
        return base;
    }

    public String getUser() {
        return user;
    }

    public String getSearch() {
        return search;
    }

    public String getUpload() {
        return upload;
    }
}
