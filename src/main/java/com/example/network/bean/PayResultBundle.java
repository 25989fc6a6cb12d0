/*
 * Holds an order number string, set only through setOrderNo.
 */
package com.example.network.bean;

public class PayResultBundle {
    private String orderNo;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
