/*
 * Read-only model for one item of an order's OrderDetails array, filled by Gson from the keys
 * named in SerializedName.
 */
package com.dalterix.easypickup.pojo.myOrder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product line of an order. Amounts arrive as text.
 */
public class OrderDetail {
    @SerializedName("Title")
    @Expose
    private String title;
    /**
     * The only numeric field: an absent key leaves it 0, while absent text fields stay null.
     */
    @SerializedName("Quantity")
    @Expose
    private int quantity;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("Amount")
    @Expose
    private String amount;
    @SerializedName("TotalAmount")
    @Expose
    private String totalAmount;
    /**
     * The image path as sent. If it is passed to CommonUtils.loadProductImage, an empty or null
     * value shows the placeholder.
     */
    @SerializedName("ProductImage")
    @Expose
    private String productImage;

    public String getTitle() {
        return title;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getDescription() {
        return description;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getProductImage() {
        return productImage;
    }
}
