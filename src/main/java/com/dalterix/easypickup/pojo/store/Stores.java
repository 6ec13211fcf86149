/*
 * Describes one store as read from JSON (id, image URL, title and distance) or as built with the
 * constructor. The distance stays as text, exactly as received.
 */
package com.dalterix.easypickup.pojo.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stores {

    /**
     * Set only from the JSON StoreID key; the constructor leaves it at 0.
     */
    @SerializedName("StoreID")
    @Expose
    private int storeId;
    @Expose
    @SerializedName("StoreImage")
    private String imageUrl;
    @Expose
    @SerializedName("Title")
    private String storeName;
    private String contactNo;
    @Expose
    @SerializedName("Distance")
    private String distance;

    public Stores(String imageUrl, String storeName, String contactNo, String distance) {
        this.imageUrl = imageUrl;
        this.storeName = storeName;
        this.contactNo = contactNo;
        this.distance = distance;
    }

    public int getStoreId() {
        return storeId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getDistance() {
        return distance;
    }
}
