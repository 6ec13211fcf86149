/*
 * Decides on each launch whether to list stores or show products, from the saved current store ID,
 * where 0 means none chosen. Listing first needs the fine location permission; the customer ID is
 * then sent with the last known location, or "0" coordinates, and the reply fills the adapter and
 * resets the saved cart count. Picking a store saves it and reruns the same setup, which swaps the
 * list for ProductListingFragment. The badge reads its count from PreferenceUtils, so updating it
 * means saving the count first and then calling updateCartCount.
 */
package com.dalterix.easypickup.ui.dashboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.StoreListingAdapter;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.common_interfaces.OnItemClickListener;
import com.dalterix.easypickup.pojo.store.StoreResp;
import com.dalterix.easypickup.pojo.store.Stores;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.cart.CartActivity;
import com.dalterix.easypickup.ui.dashboard.drawer.NavigationDrawerFragment;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;

import q.rorbin.badgeview.QBadgeView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the store list until a store is chosen, then that store's products. The drawer
 * holds NavigationDrawerFragment, and the header's cart shows the cart count.
 */
public class DashboardActivity extends BaseActivity implements DashboardActivityIListener,
        NavigationDrawerFragment.OnNavigationDrawerFragmentIListener, OnItemClickListener, View.OnClickListener {

    /**
     * Matched in onRequestPermissionsResult to tell this request from any other.
     */
    private static final int REQUEST_LOCATION = 1020;

    private DrawerLayout mDrawerLayout;
    private RecyclerView rvStoreList;
    private StoreListingAdapter mStoreListingAdapter;
    /**
     * Bound to the cart icon in initBadgeView, which runs before anything calls updateCartCount.
     */
    private QBadgeView mBadgeView;
    private ApiInterface mApiService;

    public static Intent start(Context context) {
        return new Intent(context, DashboardActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already run initViews. The API service and the badge must exist
        // before setUpCurrentStore, because the store listing may be requested at once and its
        // reply calls updateCartCount.
        initApiService();
        initBadgeView();
        setUpCurrentStore();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dashboard;
    }

    @Override
    public void initViews() {
        mDrawerLayout = findViewById(R.id.drawerLayout);
        rvStoreList = findViewById(R.id.rvStoreList);
        findViewById(R.id.ivMenu).setOnClickListener(this);
        findViewById(R.id.flCart).setOnClickListener(this);
    }

    /**
     * The drawer is set up again each time, so its current-store row shows the store just chosen.
     */
    private void setUpCurrentStore() {
        CommonUtils.replaceFragment(R.id.flDrawer, getSupportFragmentManager(),
                NavigationDrawerFragment.newInstance(), NavigationDrawerFragment.TAG, true);
        int storeId = PreferenceUtils.getCurrentStoreID();
        // 0 is the default when no store is saved, so a first launch lists stores and any saved ID
        // goes straight to that store's products.
        rvStoreList.setVisibility(storeId == 0 ? View.VISIBLE : View.GONE);
        if (storeId == 0) {
            setUpStoreListing();
        } else {
            // Passed true, so the products screen is not put on the back stack, and Back leaves
            // the activity instead of returning to an empty container.
            CommonUtils.replaceFragment(R.id.flContainer, getSupportFragmentManager(),
                    ProductListingFragment.newInstance(storeId), ProductListingFragment.TAG, true);
        }
    }

    private void setUpStoreListing() {
        // A fresh adapter is made each time the list is set up, so the reply fills an empty list.
        mStoreListingAdapter = new StoreListingAdapter(this, this);
        rvStoreList.setLayoutManager(new LinearLayoutManager(this));
        rvStoreList.setAdapter(mStoreListingAdapter);
        // With the permission already granted the request goes out now; otherwise it waits for the
        // answer to the permission dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callStoreListingService();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    /**
     * The stores are listed whether or not the location was granted; without it their distances
     * are measured from "0", "0".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            callStoreListingService();
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checked again because the listing is also requested after a denial. With no permission
        // or no location service, the caller falls back to "0".
        if (locationManager == null || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Only enabled providers are asked, and the first one with a cached fix wins. No fresh fix
        // is requested, so a device with nothing cached gets null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private void callStoreListingService() {
        Location location = getLastKnownLocation();
        String latitude = location != null ? String.valueOf(location.getLatitude()) : "0";
        String longitude = location != null ? String.valueOf(location.getLongitude()) : "0";
        showProgress();
        mApiService.getStoreList(PreferenceUtils.getCustomerID(), latitude, longitude).enqueue(new Callback<StoreResp>() {
            @Override
            public void onResponse(Call<StoreResp> call, Response<StoreResp> response) {
                if (response.isSuccessful() && response.body() != null) {
                    StoreResp storeResp = response.body();
                    // The server's count replaces the saved one before the badge is redrawn from
                    // it.
                    PreferenceUtils.setCartCount(storeResp.getCartCount());
                    updateCartCount();
                    // Adds the reply's stores to the adapter made in setUpStoreListing.
                    mStoreListingAdapter.addAll(storeResp.getListStore());
                } else {
                    CommonUtils.showToast(DashboardActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<StoreResp> call, Throwable t) {
                // Being offline at failure time gives the internet toast; any other failure gives
                // the generic one.
                if (!NetworkUtils.isNetworkConnected(DashboardActivity.this)) {
                    CommonUtils.showToast(DashboardActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(DashboardActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    @Override
    public void OnItemClick(View v, int position) {
        // The position indexes the adapter's current stores. Saving both the ID and the name lets
        // the drawer and the pickup form show the store's name.
        Stores store = mStoreListingAdapter.getStore(position);
        PreferenceUtils.setCurrentStore(store.getStoreId(), store.getStoreName());
        // Rerunning the setup hides the list and shows the store's products, since the saved ID is
        // now non-zero.
        setUpCurrentStore();
    }

    private void initBadgeView() {
        mBadgeView = new QBadgeView(this);
        mBadgeView.bindTarget(findViewById(R.id.flCart))
                .setBadgeGravity(Gravity.END | Gravity.TOP);
        updateCartCount();
    }

    @Override
    public void updateCartCount() {
        // Reads only the saved count, so callers must store the new count in PreferenceUtils
        // before calling this.
        mBadgeView.setBadgeNumber(PreferenceUtils.getCartCount());
    }

    @Override
    public void goToCart() {
        // Opened over the dashboard, so Back from the cart returns here and onResume refreshes the
        // badge.
        startActivity(CartActivity.start(this));
    }

    @Override
    public void onCloseNavigationDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                mDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.flCart:
                goToCart();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed on another screen.
        updateCartCount();
    }
}
