/*
 * Holds one image URL with a mutable selected flag that starts as false.
 */
package com.dalterix.easypickup.pojo;

public class Image {
    private String imgUrl;
    private boolean isSelected=false;

    public Image(String imgUrl){
        this.imgUrl=imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
