/*
 * Holds five strings, userId, stbModel, releaseVersion, channelCode and productCode, each written
 * only through its own setter; the class declares no getters, so nothing here reads them back.
 */
package com.example.network.bean;

public class LoginBundle {
    private String userId;
    private String stbModel;
    private String releaseVersion;
    private String channelCode;
    private String productCode;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStbModel(String stbModel) {
        this.stbModel = stbModel;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
