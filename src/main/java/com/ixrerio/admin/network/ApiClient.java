/*
 * Holds one shared Retrofit instance with a Gson converter. createService builds it on first use
 * and makes services from it.
 */
package com.ixrerio.admin.network;

import com.ixrerio.admin.BuildConfig;
import com.ixrerio.admin.utils.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The base address is Utility.store_url, or BuildConfig.HOST while
 * no store has been signed in to. initService must be called again whenever store_url changes.
 */
public class ApiClient {
    private static Retrofit retrofit;

    /**
     * Replaces the shared instance, and services made earlier keep the old base address.
     */
    public static void initService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(Utility.store_url != null ? Utility.store_url : BuildConfig.HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <S> S createService(Class<S> serviceClass) {
        if (retrofit == null) {
            initService();
        }
        // Each call makes a new service proxy.
        return retrofit.create(serviceClass);
    }
}
