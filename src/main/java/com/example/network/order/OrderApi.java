/*
 * Lazily created singleton that fills payment request bundles and sends them through the
 * IOrderService proxy built from the shared Retrofit instance. createOrder and authenticationSelf
 * take the token from DataPool.loginResponse, so login must be stored first; payResult needs only
 * the order number.
 */
package com.example.network.order;

import com.example.network.DataPool;
import com.example.network.bean.AuthenticationBundle;
import com.example.network.bean.AuthenticationResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.OrderBundle;
import com.example.network.bean.OrderResponse;
import com.example.network.bean.PayResultBundle;
import com.example.network.bean.PayResultResponse;
import com.example.network.retrofit.RetrofitProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class OrderApi {
    Retrofit retrofit;
    IOrderService orderService;

    private OrderApi() {
        retrofit = RetrofitProvider.instance();
        orderService = retrofit.create(IOrderService.class);
    }

    public static OrderApi getInstance() {
        return OrderApi.Holder.orderApi;
    }

    public Observable<HttpResult<OrderResponse>>createOrder(){
        OrderBundle orderBundle = new OrderBundle();
        // Tariff, channel and origin are fixed here, so every order is sent with the same values.
        orderBundle.setTariffId("100000");
        // Reads the token while building the bundle, so a null DataPool.loginResponse throws
        // NullPointerException on the caller's thread before any request.
        orderBundle.setToken(DataPool.loginResponse.getToken());
        orderBundle.setChannelID("0001");
        orderBundle.setOriginID("tv");
        return orderService.createOrder(orderBundle).subscribeOn(Schedulers.io());
    }

    public Observable<HttpResult<PayResultResponse>>payResult(String no){
        PayResultBundle payResultBundle  = new PayResultBundle();
        // The order number is copied in unchecked; with Gson's default settings a null value
        // leaves the field out of the JSON.
        payResultBundle.setOrderNo(no);
        return orderService.payResult(payResultBundle).subscribeOn(Schedulers.io());
    }

    public Observable<HttpResult<AuthenticationResponse>>authenticationSelf(){
        AuthenticationBundle authenticationBundle = new AuthenticationBundle();
        // Same token precondition as createOrder; the product code matches the one LoginApi sends.
        authenticationBundle.setToken(DataPool.loginResponse.getToken());
        authenticationBundle.setProductCode("logicalTrainel");
        return orderService.authenticationSelf(authenticationBundle).subscribeOn(Schedulers.io());
    }

    private static class Holder{
        private static OrderApi orderApi = new OrderApi();
    }

}
