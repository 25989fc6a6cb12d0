/*
 * Holds a token string, exposed only through getToken, with no setter.
 */
package com.example.network.bean;

public class LoginResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
