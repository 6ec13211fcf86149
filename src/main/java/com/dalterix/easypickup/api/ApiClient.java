package com.dalterix.easypickup.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one Retrofit instance that every screen's ApiInterface comes from. The backend's base
 * URL is read from the system property "easypickup.api.url", so a build or a test can point the
 * app at its own server.
 */
public class ApiClient {

    private static final String BASE_URL = "http://app-service.example/api/";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("easypickup.api.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
