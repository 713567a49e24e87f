/*
 * Retrofit service declaring three form-encoded POST endpoints, given relative to the base URL.
 * Each sends clientCode, and two of them also send tag. Each returns a Call whose body Gson maps
 * into clientcodeResponse's url field.
 */
package com.bridafen.sf.retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("getEncryptedClientCode")
    Call<clientcodeResponse> getEncryptedClientCode(@Field("clientCode") String clientCode,@Field("tag")String tag);

    @FormUrlEncoded
    @POST("geteditprofilelink")
    Call<clientcodeResponse> getresponseEditProfile(@Field("clientCode") String clientCode,@Field("tag")String tag);

    @FormUrlEncoded
    @POST("getBackOfficeClientcode")
    Call<clientcodeResponse> getresponseBackOffice(@Field("clientCode") String clientCode);
}
