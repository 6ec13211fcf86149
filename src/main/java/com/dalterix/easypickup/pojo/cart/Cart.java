/*
 * Gson model of one cart row. Prices arrive as strings and go through CommonUtils.getRoundOffValue
 * before any arithmetic. The total and discount helpers parse those results with Double.valueOf,
 * so a result that cannot be parsed makes them throw.
 */
package com.dalterix.easypickup.pojo.cart;

import com.dalterix.easypickup.utils.CommonUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cart {
    @SerializedName("CartID")
    @Expose
    private int cartId;
    @SerializedName("ProductID")
    @Expose
    private int productId;
    @SerializedName("AvailableStock")
    @Expose
    private int stockAvailability;
    @SerializedName("ProductImage")
    @Expose
    private String imageUrl;
    @SerializedName("Title")
    @Expose
    private String productTitle;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("Amount")
    @Expose
    private String price;
    @SerializedName("Mrp")
    @Expose
    private String strikePrice;
    @SerializedName("Quantity")
    @Expose
    private int qty;

    /**
     * Objects built this way keep cartId, productId and stockAvailability at 0.
     */
    public Cart(String imageUrl, String productTitle, String description, String price, String strikePrice, int qty) {
        this.imageUrl = imageUrl;
        this.productTitle = productTitle;
        this.description = description;
        this.price = price;
        this.strikePrice = strikePrice;
        this.qty = qty;
    }


    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public int getProductId() {
        return productId;
    }


    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return CommonUtils.getRoundOffValue(price);
    }

    public String getStrikePrice() {
        return CommonUtils.getRoundOffValue(strikePrice);
    }


    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getQty() {
        return qty;
    }

    public int getStockAvailability() {
        return stockAvailability;
    }

    /**
     * For example, with qty 3 and getPrice returning "40", the subtotal is 120.0.
     */
    public Double getSubTotal() {
        return getQty() * Double.valueOf(getPrice());
    }

    public Double getTotalActualPrice() {
        return getQty() * Double.valueOf(getStrikePrice());
    }

    /**
     * For example, with qty 3, strike price "50" and price "40", the result is 150 minus 120,
     * which is 30.0.
     */
    public Double getTotalDiscount() {
        return (getQty() * Double.valueOf(getStrikePrice())) - (getQty() * Double.valueOf(getPrice()));
    }

    /**
     * Gives the per-unit difference, not multiplied by qty. With the same numbers it is 10.0.
     */
    public Double getDiscount() {
        return (Double.valueOf(getStrikePrice()) - Double.valueOf(getPrice())) ;
    }

}
