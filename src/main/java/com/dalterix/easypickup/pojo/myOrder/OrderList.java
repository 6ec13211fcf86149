/*
 * Model for one entry of the order-list reply, filled by Gson and carrying its product lines in
 * orderDetails. Unlike the other reply models it also has setters, so code can change an entry
 * after parsing.
 */
package com.dalterix.easypickup.pojo.myOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One order of my-order-list. DeliveryMode 1 is home delivery, 2 shop pickup.
 */
public class OrderList {
    /**
     * These are the same codes that HomeDeliveryActivity and ShopPickupActivity send when placing
     * an order. An absent key reads as 0, which is neither mode.
     */
    @SerializedName("DeliveryMode")
    @Expose
    private int deliveryMode;
    @SerializedName("OrderCode")
    @Expose
    private String orderCode;
    @SerializedName("OrderDate")
    @Expose
    private String orderDate;
    @SerializedName("Status")
    @Expose
    private String status;
    /**
     * Kept as text, like the line amounts in OrderDetail.
     */
    @SerializedName("TotalAmount")
    @Expose
    private String totalAmount;
    @SerializedName("StoreName")
    @Expose
    private String storeName;
    /**
     * Stays null, not empty, when the reply has no "OrderDetails" key, so callers must check
     * before iterating.
     */
    @SerializedName("OrderDetails")
    @Expose
    private List<OrderDetail> orderDetails = null;

    public int getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public List<OrderDetail> getOrderDetails() {
        return orderDetails;
    }

    public void setOrderDetails(List<OrderDetail> orderDetails) {
        this.orderDetails = orderDetails;
    }
}
