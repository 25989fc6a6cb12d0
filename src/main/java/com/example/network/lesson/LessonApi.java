/*
 * Lesson network calls as a lazily created singleton: the constructor builds the ILessonService
 * proxy from the shared Retrofit instance, and each method returns an Observable that subscribes
 * on the IO scheduler, leaving the observing thread to the caller. Progress lookup reads the login
 * response from DataPool, so login must complete and be stored there first.
 */
package com.example.network.lesson;

import com.example.network.DataPool;
import com.example.network.bean.GetProgressResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LessonAllResponse;
import com.example.network.bean.LessonCompleteBundle;
import com.example.network.bean.LessonCompleteResponse;
import com.example.network.retrofit.RetrofitProvider;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

import retrofit2.Retrofit;

public class LessonApi {
    Retrofit mRetrofit;
    ILessonService lessonService;

    private LessonApi() {
        mRetrofit = RetrofitProvider.instance();
        lessonService = mRetrofit.create(ILessonService.class);
    }

    public static LessonApi getInstance() {
        return LessonApi.Holder.lessonApi;
    }

    public Observable<HttpResult<GetProgressResponse>> requestLessonProgress(){
        // Fails fast with a NullPointerException on the caller's thread, before any request, when
        // no login response has been stored.
        Objects.requireNonNull(DataPool.loginResponse,"login null");
        Observable<HttpResult<GetProgressResponse>> httpResultObservable = lessonService.requestLessonProgress(DataPool.loginResponse);

        httpResultObservable = httpResultObservable.subscribeOn(Schedulers.io()/*指定的是上游发送事件的线程，即网络请求在IO线程中进行*/);
        return httpResultObservable;
    }

    public Observable<HttpResult<LessonCompleteResponse>> commitLessonComplete(LessonCompleteBundle data) {
        // A null bundle fails here with a NullPointerException rather than inside Retrofit.
        Objects.requireNonNull(data,"lesson commit null");
        Observable<HttpResult<LessonCompleteResponse>> httpResultObservable = lessonService.commitLessonComplete(data);

        //网络请求在IO线程中进行
        httpResultObservable = httpResultObservable.subscribeOn(Schedulers.io());
        return httpResultObservable;
    }

    /**
     * Unlike the other two methods, checks nothing before building the request.
     */
    public Observable<HttpResult<LessonAllResponse>> requestLessonAll(){
        return lessonService.requestLessonAll().subscribeOn(Schedulers.io());
    }


    private static class Holder{
        private static LessonApi lessonApi = new LessonApi();
    }

}
