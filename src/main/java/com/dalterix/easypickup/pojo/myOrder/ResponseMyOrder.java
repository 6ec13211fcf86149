/*
 * Top-level body of the order-list reply. Gson fills orderList from "OrderList" and leaves it null
 * when that key is absent.
 */
package com.dalterix.easypickup.pojo.myOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMyOrder {
    @SerializedName("OrderList")
    @Expose
    private List<OrderList> orderList = null;

    public List<OrderList> getOrderList() {
        return orderList;
    }
}
