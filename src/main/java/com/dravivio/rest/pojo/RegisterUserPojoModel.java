package com.dravivio.rest.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the register endpoint: the new user's id and password, and the secret that proves
 * the server knows the app key.
 */
public class RegisterUserPojoModel {

    @SerializedName("user_id")
    private String userId;

    @SerializedName("password")
    private String password;

    @SerializedName("secret")
    private String secret;

    /**
     * Each getter returns null when the answer lacks that key.
     */
    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getSecret() {
        return secret;
    }
}
