/*
 * Gson model whose clientCode and tag fields map to JSON keys of the same names.
 */
package com.bridafen.sf.retrofit;

import com.google.gson.annotations.SerializedName;

public class clientcodeRequest {

    @SerializedName("clientCode")
    public String clientCode;

    @SerializedName("tag")
    public String tag;
}
