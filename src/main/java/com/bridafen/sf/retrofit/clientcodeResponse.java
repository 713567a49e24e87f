/*
 * Gson model whose url field receives the JSON key url from responses.
 */
package com.bridafen.sf.retrofit;

import com.google.gson.annotations.SerializedName;

public class clientcodeResponse {

    @SerializedName("url")
    public String url;
}
