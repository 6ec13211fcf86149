/*
 * Gson model of one category entry. The image path is parsed but has no getter.
 */
package com.dalterix.easypickup.pojo.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Category {

    @SerializedName("CategoryID")
    @Expose
    private Integer categoryID;
    @SerializedName("CategoryImagePath")
    @Expose
    private String categoryImagePath;
    @SerializedName("CategoryTitle")
    @Expose
    private String categoryTitle;

    /**
     * This is a boxed Integer, so it is null when the reply omits CategoryID, and unboxing it then
     * throws.
     */
    public Integer getCategoryID() {
        return categoryID;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

}
