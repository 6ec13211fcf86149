package com.dalterix.easypickup.utils;

public class Constants {

    public enum QuantityType {
        INCREMENT, DECREMENT
    }

    /**
     * The sort spinner's labels, and at the same position the SortType the backend sorts by.
     */
    private static final String[] PRODUCT_SORT = {"Newest first", "Price: low to high", "Price: high to low", "Discount"};
    private static final String[] PRODUCT_SORT_IDS = {"1", "2", "3", "4"};

    public static String[] getProductSort() {
        return PRODUCT_SORT;
    }

    public static String getProductSortIdByPos(int position) {
        return PRODUCT_SORT_IDS[position];
    }
}
