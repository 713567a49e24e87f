/*
 * Builds a new Retrofit instance on every call from the current GlobalClass.connection; Retrofit
 * requires that base URL to end in "/".
 */
package com.bridafen.sf.retrofit;

import com.bridafen.sf.GlobalClass;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client for the server's HTTP side (GlobalClass.connection), replies read by Gson.
 */
public class ApiClient {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(GlobalClass.connection)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
