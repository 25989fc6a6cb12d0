/*
 * Generic wrapper exposing a single data value of type T through getData.
 */
package com.example.network.bean;

public class HttpResult<T> {
    private T data;

    public T getData() {
        return data;
    }
}
