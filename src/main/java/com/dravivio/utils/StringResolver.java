/*
 * Resolves a string resource by name at runtime. An unknown name makes getIdentifier yield 0,
 * getString then throws, and the catch returns an empty string.
 */
package com.dravivio.utils;

import android.content.Context;

import com.dravivio.application.App;

public class StringResolver {

    public static String getStringByName(String key) {
        String result = "";
        try {
            Context c = App.getContext();
            result = c.getString(App.getContext().getResources().getIdentifier(key, "string", c.getPackageName()));
        } catch (Exception e) {
        }
        return result;
    }
}
