/*
 * Converts between JSON and the bytes of packet payloads, naming UTF-8 in both directions so the
 * result never depends on the device's default charset.
 */
package com.bridafen.sf.connection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * JSON requests and replies travel as UTF-8 text in the packet payload.
 */
public class JSONByteProccessing {

    public static byte[] JsonObjectToByteArr(JSONObject jsonObject) {
        return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static JSONArray byteArrToJsonArray(byte[] data) throws JSONException {
        // Throws JSONException when the text isn't a JSON array, for example when it holds an
        // object.
        return new JSONArray(byteArrToJsonString(data));
    }

    public static String byteArrToJsonString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
