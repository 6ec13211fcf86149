/*
 * Every getter and setter goes through one static SharedPreferences handle. Each setter commits
 * with apply, so the next read sees the new value at once while the disk write happens later.
 * Store choice, cart count and login state live under separate keys, and clear wipes all of them
 * together.
 */
package com.dalterix.easypickup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Session and cart state kept in SharedPreferences. newInstance must run once, from App, before
 * any other method is used.
 */
public class PreferenceUtils {

    private static final String PREF_NAME = "easypickup_prefs";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_CART_COUNT = "cart_count";
    private static final String KEY_STORE_ID_IN_CART = "store_id_in_cart";
    private static final String KEY_IS_CART_UPDATED = "is_cart_updated";
    private static final String KEY_CURRENT_STORE_ID = "current_store_id";
    private static final String KEY_CURRENT_STORE = "current_store";

    /**
     * Null until newInstance runs, so any other method called before that throws
     * NullPointerException.
     */
    private static SharedPreferences mPreferences;

    public static void newInstance(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn() {
        return mPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    public static void setAsLoggedIn(boolean isLoggedIn) {
        mPreferences.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public static String getCustomerID() {
        return mPreferences.getString(KEY_CUSTOMER_ID, "");
    }

    public static void setCustomerID(String customerId) {
        mPreferences.edit().putString(KEY_CUSTOMER_ID, customerId).apply();
    }

    public static int getCartCount() {
        return mPreferences.getInt(KEY_CART_COUNT, 0);
    }

    public static void setCartCount(int cartCount) {
        mPreferences.edit().putInt(KEY_CART_COUNT, cartCount).apply();
    }

    public static void setStoreIdInCart(int storeId) {
        mPreferences.edit().putInt(KEY_STORE_ID_IN_CART, storeId).apply();
    }

    public static boolean isCartUpdated() {
        return mPreferences.getBoolean(KEY_IS_CART_UPDATED, false);
    }

    public static void setIsCartUpdated(boolean isCartUpdated) {
        mPreferences.edit().putBoolean(KEY_IS_CART_UPDATED, isCartUpdated).apply();
    }

    /**
     * 0 when no store is saved, and DashboardActivity lists stores in that case.
     */
    public static int getCurrentStoreID() {
        return mPreferences.getInt(KEY_CURRENT_STORE_ID, 0);
    }

    /**
     * The store's name, shown in the drawer's current-store row.
     */
    public static String getCurrentStore() {
        return mPreferences.getString(KEY_CURRENT_STORE, "");
    }

    public static void setCurrentStore(int storeId, String storeName) {
        // The ID and the name go in one edit, so readers never see one without the other.
        mPreferences.edit().putInt(KEY_CURRENT_STORE_ID, storeId).putString(KEY_CURRENT_STORE, storeName).apply();
    }

    public static void clearCurrentStore() {
        // Afterwards getCurrentStoreID returns 0 and getCurrentStore returns an empty string,
        // which sends the dashboard back to the store list.
        mPreferences.edit().remove(KEY_CURRENT_STORE_ID).remove(KEY_CURRENT_STORE).apply();
    }

    public static void clear() {
        // Removes every key, including the login flag, the customer ID and the cart state.
        mPreferences.edit().clear().apply();
    }
}
