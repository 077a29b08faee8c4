/*
 * Retrofit calls for signing in and out; each posts a form-encoded body whose one field, webdata,
 * carries the given JSON object, and each reply comes back as a Gson JsonObject.
 */
package com.gallanix.api;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** Sign-in endpoints; same "webdata" form as DataAPI. */
public interface Auth {
    @FormUrlEncoded
    @POST("auth/login")
    Call<JsonObject> login(@Field("webdata") JSONObject params);

    @FormUrlEncoded
    @POST("auth/logout")
    Call<JsonObject> logout(@Field("webdata") JSONObject params);
}
