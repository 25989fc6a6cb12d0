/*
 * Retrofit interface for the lesson endpoints, paths relative to the base URL: progress lookup
 * posting the login response as body, lesson-step completion, and the full catalogue.
 */
package com.example.network.lesson;

import com.example.network.bean.GetProgressResponse;
import com.example.network.bean.HttpResult;
import com.example.network.bean.LessonAllResponse;
import com.example.network.bean.LessonCompleteBundle;
import com.example.network.bean.LessonCompleteResponse;
import com.example.network.bean.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Each call returns a cold Observable: the request is sent only when subscribed, and again on each
 * new subscription.
 */
public interface ILessonService {
    //课程进度
    @POST("datacollector/schedule")
    Observable<HttpResult<GetProgressResponse>> requestLessonProgress(@Body LoginResponse data);

    //课程完成
    @POST("datacollector/complete")
    Observable<HttpResult<LessonCompleteResponse>> commitLessonComplete(@Body LessonCompleteBundle data);

    //所有课程请求
    @POST("content/category/listAll")
    Observable<HttpResult<LessonAllResponse>> requestLessonAll();

}
