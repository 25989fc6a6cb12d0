/*
 * Holds a token and a product code, set only through setters; the class has no getters.
 */
package com.example.network.bean;

public class AuthenticationBundle {
    private String token;
    private String productCode;

    public void setToken(String token) {
        this.token = token;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
