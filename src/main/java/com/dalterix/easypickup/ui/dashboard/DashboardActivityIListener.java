package com.dalterix.easypickup.ui.dashboard;

/**
 * Callbacks from ProductListingFragment to its host. Its onAttach throws if the host does not
 * implement this.
 */
public interface DashboardActivityIListener {

    void updateCartCount();

    void goToCart();
}
