/*
 * Holds a token and an int coin value, set only through setters.
 */
package com.example.network.bean;

public class GameCompleteBundle {
    private String token;
    private int coin;

    public void setToken(String token) {
        this.token = token;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }
}
