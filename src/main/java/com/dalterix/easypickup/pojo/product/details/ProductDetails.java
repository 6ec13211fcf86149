/*
 * Holds one product's details, read from JSON through the @SerializedName keys or built directly
 * with the constructor. Price, MRP and offer percentage are kept as strings and become whole
 * numbers only when read. Cart id and quantity have setters, so they can change after parsing.
 */
package com.dalterix.easypickup.pojo.product.details;

import com.dalterix.easypickup.pojo.Image;
import com.dalterix.easypickup.pojo.ProductSpecifications;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Locale;

public class ProductDetails {

    /**
     * Stays 0 until JSON supplies CartId or setCartId runs; the constructor never sets it.
     */
    @Expose
    @SerializedName("CartId")
    private int cartId;
    @Expose
    @SerializedName("ProductImage")
    private String productImage;
    private List<Image> productImages;
    @Expose
    @SerializedName("CategoryName")
    private String productCategory;
    @Expose
    @SerializedName("Title")
    private String productTitle;
    @Expose
    @SerializedName("Description")
    private String productDescription;
    /**
     * Holds the raw FinalPrice text; it is formatted only when getPrice reads it.
     */
    @Expose
    @SerializedName("FinalPrice")
    private String price;
    @Expose
    @SerializedName("MRP")
    private String strikePrice;
    @Expose
    @SerializedName("OfferPercentage")
    private String discount;
    @Expose
    @SerializedName("Quantity")
    private int qty;
    @Expose
    @SerializedName("AvailableStock")
    private int stockAvailability;
    private List<ProductSpecifications> productSpecifications;

    public ProductDetails(List<Image> productImages, String productCategory, String productTitle, String productDescription, String price, String strikePrice, String discount, int qty, List<ProductSpecifications> productSpecifications) {
        this.productImages = productImages;
        this.productCategory = productCategory;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.price = price;
        this.strikePrice = strikePrice;
        this.discount = discount;
        this.qty = qty;
        this.productSpecifications = productSpecifications;
    }

    public String getProductImage() {
        return productImage;
    }

    public List<Image> getProductImages() {
        return productImages;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductDescription() {
        return productDescription;
    }

    /**
     * Parses the stored text and rounds it to a whole number in the default locale, so "249.5"
     * becomes "250" and "249.4" becomes "249". Null text throws NullPointerException, and
     * non-numeric text throws NumberFormatException.
     */
    public String getPrice() {
        return String.format(Locale.getDefault(), "%.0f", Double.valueOf(price));
    }

    /**
     * Uses the same parsing and rounding as getPrice, on the MRP text.
     */
    public String getStrikePrice() {
        return String.format(Locale.getDefault(), "%.0f", Double.valueOf(strikePrice));
    }

    public String getDiscount() {
        return String.format(Locale.getDefault(), "%.0f", Double.valueOf(discount));
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public List<ProductSpecifications> getProductSpecifications() {
        return productSpecifications;
    }

    public int getStockAvailability() {
        return stockAvailability;
    }
}
