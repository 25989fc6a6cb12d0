/*
 * Retrofit interface for the payment endpoints: creating an order, querying the result for an
 * order number, and an authentication call, each posting its bundle as the JSON body and returning
 * a cold RxJava2 Observable.
 */
package com.example.network.order;

import com.example.network.bean.AuthenticationBundle;
import com.example.network.bean.AuthenticationResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.OrderBundle;
import com.example.network.bean.OrderResponse;
import com.example.network.bean.PayResultBundle;
import com.example.network.bean.PayResultResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IOrderService {

    @POST("payment/pay")
    Observable<HttpResult<OrderResponse>>createOrder(@Body OrderBundle data);

    @POST("payment/payResult")
    Observable<HttpResult<PayResultResponse>>payResult(@Body PayResultBundle data);

    @POST("payment/auth")
    Observable<HttpResult<AuthenticationResponse>>authenticationSelf(@Body AuthenticationBundle data);

}
