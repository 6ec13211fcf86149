/*
 * Gson wrapper for the cart-list reply. carts stays null when CartList is absent, and TotalCount
 * is parsed but has no getter.
 */
package com.dalterix.easypickup.pojo.cart;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CartResp {

    @SerializedName("TotalCount")
    @Expose
    private int totalCount;
    @SerializedName("CartList")
    @Expose
    private List<Cart> carts = null;

    public List<Cart> getCarts() {
        return carts;
    }

}
