package com.dalterix.easypickup.pojo;

/**
 * One title and content row of a product's specifications.
 */
public class ProductSpecifications {
    private String title;
    private String content;

    public ProductSpecifications(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
