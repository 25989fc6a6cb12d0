/*
 * Holds four strings, tariffId, token, channelID and originID, each written only through its own
 * setter; no getters are declared.
 */
package com.example.network.bean;

public class OrderBundle {
    private String tariffId;
    private String token;
    private String channelID;
    private String originID;

    public void setTariffId(String tariffId) {
        this.tariffId = tariffId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public void setOriginID(String originID) {
        this.originID = originID;
    }
}
