/*
 * Holds an int result, readable through getResult and set nowhere here.
 */
package com.example.network.bean;

public class AuthenticationResponse {
    private int result;

    public int getResult() {
        return result;
    }
}
