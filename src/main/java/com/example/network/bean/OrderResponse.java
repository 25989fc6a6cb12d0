/*
 * Holds an order number, a URL string and two int prices, each with a getter, plus a toString that
 * prints all four.
 */
package com.example.network.bean;

public class OrderResponse {
    private String orderNo;
    private String url;//支付地址
    private int originalPrice;//原价，单位分
    private int salePrice;//现价，单位分

    public String getOrderNo() {
        return orderNo;
    }

    public String getUrl() {
        return url;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getSalePrice() {
        return salePrice;
    }

    /**
     * Prices print as raw integers, so a salePrice of 1990 shows as 1990, not 19.90.
     */
    @Override
    public String toString() {
        return "OrderResponse{" +
                "orderNo='" + orderNo + '\'' +
                ", url='" + url + '\'' +
                ", originalPrice=" + originalPrice +
                ", salePrice=" + salePrice +
                '}';
    }
}
