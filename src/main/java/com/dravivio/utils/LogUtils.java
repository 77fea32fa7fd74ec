package com.dravivio.utils;

import android.util.Log;

import java.io.IOException;

import retrofit2.Response;

/**
 * Class with helper methods for logging API responses.
 */
public class LogUtils {

    /**
     * Logs the response body, or the status code if the body cannot be read.
     */
    public static void logResponse(String url, Response<?> response) {
        // If reading the body fails, the URL becomes the log tag and the status code goes into the
        // message.
        try {
            Log.d("MyLogger", url + response.errorBody().string());
        } catch (IOException e) {
            Log.d(url, "Code: " + response.code() + " " + String.valueOf(response.errorBody()));
        }
    }

}
