/*
 * Holds an int status, readable through getStatus and never set here.
 */
package com.example.network.bean;

public class PayResultResponse {
    private int status;

    public int getStatus() {
        return status;
    }
}
