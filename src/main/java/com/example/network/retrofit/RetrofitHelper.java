/*
 * Supplies the base URL onto which Retrofit joins the relative endpoint paths.
 */
package com.example.network.retrofit;

public class RetrofitHelper {
    private static final String BASE_URL = "https://i.ott.service.example/api/";//网络地址

    /*
     * 取得基本地址，系统属性 api.base.url 可指向其它服务器
     */
    public static String getBaseUrl() {
        // Retrofit rejects a base URL whose path lacks a trailing slash, so any override needs
        // one.
        return System.getProperty("api.base.url", BASE_URL);
    }

}
