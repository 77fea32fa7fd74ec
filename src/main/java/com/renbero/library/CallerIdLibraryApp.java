package com.renbero.library;

import android.content.Context;

import com.renbero.library.model.ApiModel;

/**
 * The caller-ID library's singleton: it keeps the API model the remote config gives and the user's
 * credentials, which its REST services use.
 */
public final class CallerIdLibraryApp {
    /**
     * Static state shared by the whole process. Each value is null until its setter runs.
     */
    private static ApiModel apiModel;
    private static String userId;
    private static String password;

    private CallerIdLibraryApp() {
    }

    public static void init(Context appContext) {
    }

    public static void setApiModel(ApiModel model) {
        apiModel = model;
    }

    /**
     * Both values are replaced together. Passing nulls clears them, as the tests do after each
     * run.
     */
    public static void setCredentials(String id, String pwd) {
        userId = id;
        password = pwd;
    }

    public static ApiModel getApiModel() {
        return apiModel;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getPassword() {
        return password;
    }
}
