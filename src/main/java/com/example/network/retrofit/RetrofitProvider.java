/*
 * Lazily creates the one Retrofit instance that every API singleton shares, using double-checked
 * locking.
 */
package com.example.network.retrofit;

import retrofit2.Retrofit;

public class RetrofitProvider {
    /**
     * Volatile so that no other thread sees the reference before the instance is fully built.
     */
    private static volatile Retrofit mRetrofit;

    private RetrofitProvider() {

    }

    public static Retrofit instance() {
        if (mRetrofit == null) {
            synchronized (RetrofitProvider.class) {
                if (mRetrofit == null) {
                    mRetrofit = RetrofitClientFactory.createNewClient();
                }
            }
        }
        return mRetrofit;
    }

}
