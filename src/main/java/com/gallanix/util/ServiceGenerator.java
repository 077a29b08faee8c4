/*
 * Builds a Retrofit proxy for a service interface, reading the base URL property afresh on every
 * call and posting callbacks to the main looper through a Handler.
 */
package com.gallanix.util;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Retrofit services for the backend at the "api.base.url" setting; callbacks run on the main thread. */
public class ServiceGenerator {
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    /**
     * One OkHttp client is shared by every service built here, so they share its connection pool
     * and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static <S> S createService(Class<S> serviceClass) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", DEFAULT_BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build()
                .create(serviceClass);
    }
}
