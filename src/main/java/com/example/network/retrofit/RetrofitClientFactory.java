/*
 * Builds a new Retrofit instance on each call, wiring in the OkHttp client from
 * OkHttpClientFactory, the base URL from RetrofitHelper, Gson body conversion and RxJava2
 * Observable return types; RetrofitProvider calls it to build the shared instance.
 */
package com.example.network.retrofit;

import com.example.network.okhttp.OkHttpClientFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientFactory {

    public static Retrofit createNewClient() {
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(OkHttpClientFactory.createNewClient());//指定Okhttp
        retrofitBuilder.baseUrl(RetrofitHelper.getBaseUrl());//指定BaseUrl
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());//指定数据解析用Gson
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());//指定RxJava2作为网络请求回调
        return retrofitBuilder.build();
    }

}
