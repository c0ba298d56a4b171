/*
 * Retrofit endpoints on the API server: each one POSTs a JSON object body and gets a JSON object
 * back, with paths relative to the base URL that ApiClient sets.
 */
package com.apps.just4laughs.utils;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiInterface {

    @POST("getOtp")
    Call<JsonObject> getOtp(@Body JsonObject body);

    @POST("accountInit")
    Call<JsonObject> accountInit(@Body JsonObject body);

    @POST("getPacks")
    Call<JsonObject> getPacks(@Body JsonObject body);

    @POST("requestTransactionId")
    Call<JsonObject> requestTransactionId(@Body JsonObject body);
}
