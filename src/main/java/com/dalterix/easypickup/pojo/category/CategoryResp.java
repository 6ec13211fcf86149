/*
 * Gson wrapper for the listCategory array. getCategories returns null when that key is absent.
 */
package com.dalterix.easypickup.pojo.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResp {

    @SerializedName("listCategory")
    @Expose
    private List<Category> categories = null;

    public List<Category> getCategories() {
        return categories;
    }

}
