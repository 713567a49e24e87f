/*
 * Serializes any object with a new Gson instance and logs the JSON at error level under the tag
 * JSON_OBJ. Serialization failures are printed, not thrown.
 */
package com.bridafen.sf.utils;

import android.util.Log;

import com.google.gson.Gson;

public class Methods {

    public static void logAsJson(Object model) {
        try {
            Gson g = new Gson();
            String jsonString = g.toJson(model);
            Log.e("JSON_OBJ", ": " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
