/*
 * Read-only model that Gson fills by reflection from the profile reply. Each capitalized JSON key
 * named in SerializedName maps to its field, and a missing key leaves that field null.
 */
package com.dalterix.easypickup.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The customer's profile as sent by customer-profile.
 */
public class ResponseFetchProfile {
    @SerializedName("CustomerName")
    @Expose
    private String customerName;
    @SerializedName("MobileNumber")
    @Expose
    private String mobileNumber;
    @SerializedName("Address")
    @Expose
    private String address;
    @SerializedName("Place")
    @Expose
    private String place;
    /**
     * The JSON key is spelled "Zipcode", while the field and getter use zipCode.
     */
    @SerializedName("Zipcode")
    @Expose
    private String zipCode;

    public String getCustomerName() {
        return customerName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getPlace() {
        return place;
    }

    public String getZipCode() {
        return zipCode;
    }
}
