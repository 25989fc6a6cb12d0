/*
 * Lazily created singleton that fills a login bundle from the device and installed app and posts
 * it through the ILoginService proxy built from the shared Retrofit instance, on the IO scheduler.
 */
package com.example.network.login;

import android.content.Context;
import android.os.Build;

import com.example.common.util.ApkUtil;
import com.example.common.util.DeviceUtil;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LoginBundle;
import com.example.network.bean.LoginResponse;
import com.example.network.retrofit.RetrofitProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class LoginApi {
    ILoginService loginService;

    private LoginApi() {
        loginService = RetrofitProvider.instance().create(ILoginService.class);
    }

    public static LoginApi getInstance() {
        return LoginApi.Holder.loginApi;
    }

    public Observable<HttpResult<LoginResponse>> requestLogin(Context context) {
        LoginBundle loginBundle = new LoginBundle();
        loginBundle.setUserId(DeviceUtil.getDeviceId(context));
        // Brand and model joined by one space, so a brand "Foo" and model "Bar 2" give "Foo Bar
        // 2".
        loginBundle.setStbModel(Build.BRAND+" "+Build.MODEL);
        // Prefixes v to the version from ApkUtil, so a version 1.2 is sent as v1.2.
        loginBundle.setReleaseVersion("v" + ApkUtil.getApkVersion(context));
        loginBundle.setChannelCode("0001");
        loginBundle.setProductCode("logicalTrainel");
        return loginService.requestLogin(loginBundle).subscribeOn(Schedulers.io());
    }

    private static class Holder {
        private static LoginApi loginApi = new LoginApi();
    }

}
