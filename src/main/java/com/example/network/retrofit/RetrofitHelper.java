package com.example.network.retrofit;

public class RetrofitHelper {
    private static final String BASE_URL = "http://i.ott.service.example/api/";//网络地址

    /*
     * 取得基本地址
     */
    public static String getBaseUrl() {
        return BASE_URL;
    }

}
