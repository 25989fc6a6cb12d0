/*
 * Retrofit interface for the login POST, sending the device and app details in the bundle as the
 * JSON body.
 */
package com.example.network.login;

import com.example.network.bean.HttpResult;
import com.example.network.bean.LoginBundle;
import com.example.network.bean.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ILoginService {

    @POST("account/costumer/login")
    Observable<HttpResult<LoginResponse>> requestLogin(@Body LoginBundle data);
}
