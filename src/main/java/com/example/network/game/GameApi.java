/*
 * Singleton wrapper that builds the IGameService proxy from the shared Retrofit instance and
 * exposes the game-over call with its subscription moved to the IO scheduler.
 */
package com.example.network.game;

import com.example.network.bean.GameCompleteBundle;
import com.example.network.bean.GameCompleteResponse;
import com.example.network.bean.HttpResult;
import com.example.network.retrofit.RetrofitProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class GameApi {
    private IGameService gameService;

    private GameApi() {
        gameService = RetrofitProvider.instance().create(IGameService.class);
    }

    public static GameApi getInstance() {
        return Holder.gameApi;
    }

    public Observable<HttpResult<GameCompleteResponse>> commitGameOver(GameCompleteBundle bundle) {
        return gameService.commitGameOver(bundle).subscribeOn(Schedulers.io());
    }

    /**
     * Holder class defers creating GameApi until getInstance first runs, and class initialisation
     * makes that creation happen once.
     */
    private static class Holder {
        private static GameApi gameApi = new GameApi();
    }
}
