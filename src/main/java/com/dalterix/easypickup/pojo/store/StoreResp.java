/*
 * Wraps a store-list response: the stores under listStore and the cart item count under CartCount,
 * both read from JSON by Gson.
 */
package com.dalterix.easypickup.pojo.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreResp {

    @SerializedName("listStore")
    @Expose
    private List<Stores> listStore = null;
    @SerializedName("CartCount")
    @Expose
    private int cartCount;

    public List<Stores> getListStore() {
        return listStore;
    }

    public int getCartCount() {
        return cartCount;
    }
}
