/*
 * Gson wrapper for one product-list page. It holds that page's products, the overall match count
 * and the customer's cart item count.
 */
package com.dalterix.easypickup.pojo.product;

import com.dalterix.easypickup.utils.CommonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResp {
    @SerializedName("TotalCount")
    @Expose
    private int totalCount;
    @SerializedName("CartCount")
    @Expose
    private int cartCount;
    @SerializedName("listProduct")
    @Expose
    private List<Product> products = null;

    public List<Product> getProducts() {
        return products;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Passes a fixed page size of 10 with TotalCount. This assumes the server returns ten items
     * for each PageNumber.
     */
    public int getTotalPages() {
        return CommonUtils.getTotalPagesFromTotalResult(getTotalCount(), 10);
    }

    public int getCartCount() {
        return cartCount;
    }

}
