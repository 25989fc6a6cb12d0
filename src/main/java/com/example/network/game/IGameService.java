/*
 * Retrofit interface for the game-over POST; Retrofit serialises the bundle as the JSON body and
 * the RxJava2 adapter returns a cold Observable.
 */
package com.example.network.game;

import com.example.network.bean.GameCompleteBundle;
import com.example.network.bean.GameCompleteResponse;
import com.example.network.bean.HttpResult;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IGameService {

    @POST("account/costumer/addCoin")
    Observable<HttpResult<GameCompleteResponse>> commitGameOver(@Body GameCompleteBundle bundle);
}
