/*
 * Gson model of one product row, holding catalog data together with this customer's cart state
 * (cartId and qty). The three price getters parse their stored strings on every call and format
 * them with no decimals in the device's default locale. A null or non-numeric price therefore
 * makes them throw, and the digits shown can depend on the locale.
 */
package com.dalterix.easypickup.pojo.product;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Product {
    @SerializedName("ProductID")
    @Expose
    private int productId;
    @SerializedName("Title")
    @Expose
    private String productName;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("FinalPrice")
    @Expose
    private String price;
    @SerializedName("Mrp")
    @Expose
    private String strikePrice;
    @SerializedName("OfferPercentage")
    @Expose
    private String discount;
    @SerializedName("ProductImage")
    @Expose
    private String imageUrl;
    /**
     * The serialized name must match the reply key exactly. Changing its spelling leaves qty at 0.
     */
    @SerializedName("PoductQuantity")
    @Expose
    private int qty;
    @SerializedName("CartId")
    @Expose
    private int cartId;
    @SerializedName("AvailableStock")
    @Expose
    private int stockAvailability;

    /**
     * productId, cartId and stockAvailability are not set here and stay at 0.
     */
    public Product(String imageUrl, String productName, String description, String price, String strikePrice, String discount, int qty) {
        this.imageUrl = imageUrl;
        this.productName = productName;
        this.description = description;
        this.price = price;
        this.strikePrice = strikePrice;
        this.discount = discount;
        this.qty =qty;
    }

    /**
     * Gson can create instances through this no-arg constructor. All fields keep their defaults
     * until parsing fills them.
     */
    public Product(){}

    public int getProductId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * "%.0f" rounds half up, so "45.5" gives "46" and "12.49" gives "12".
     */
    public String getPrice() {
        return String.format(Locale.getDefault(),"%.0f",Double.valueOf(price));
    }

    public String getStrikePrice() {
        return String.format(Locale.getDefault(),"%.0f",Double.valueOf(strikePrice));
    }

    public String getDiscount() {
        return String.format(Locale.getDefault(),"%.0f",Double.valueOf(discount));
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getStockAvailability() {
        return stockAvailability;
    }
}
