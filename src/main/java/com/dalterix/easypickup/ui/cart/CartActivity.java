/*
 * Shows the customer's cart as fetched from the server, lets the user change quantities or remove
 * rows, and starts checkout. On creation the API service is built and the cart is loaded. A
 * non-empty list gets a new adapter and the totals summary, and an empty one shows the empty
 * layout. Quantity and remove taps from the adapter call the add, update or remove endpoints; each
 * success writes the cart count to preferences and patches the adapter row. Place order first
 * checks stock, then opens a delivery choice sheet whose pick starts a delivery screen with the
 * rounded grand total.
 */
package com.dalterix.easypickup.ui.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.CartListingAdapter;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.cart.Cart;
import com.dalterix.easypickup.pojo.cart.CartResp;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.confirm_order.HomeDeliveryActivity;
import com.dalterix.easypickup.ui.confirm_order.ShopPickupActivity;
import com.dalterix.easypickup.ui.dialogs.ChooseDeliverySheetDialog;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.Constants;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartActivity extends BaseActivity implements View.OnClickListener, ChooseDeliverySheetDialog.PickerOptionListener, CartListingAdapter.OnCartListingAdapterIListener {

    /**
     * Built in onCreate before the first request; every service call below reads it, so it must be
     * set before any of them runs.
     */
    private ApiInterface mApiService;

    private RecyclerView rvCart;
    private TextView tvBagTotal, tvTotalAmount, tvTotalDiscount, tvAmountPayable, tvYouSaved, tvGrandTotal;
    /**
     * Stays null until a load returns a non-empty list; each such reload replaces it with a new
     * adapter over the fresh list.
     */
    private CartListingAdapter mCartAdapter;

    /**
     * Rounded payable total from the last summary update, passed to the delivery screens; it stays
     * "0" until the first non-empty load.
     */
    private String mGrandTotal = "0";

    private LinearLayout llEmptyCartLayout;
    private RelativeLayout rlMainLayout;

    /**
     * Only builds the intent; the caller starts the activity.
     */
    public static Intent start(Context context) {
        return new Intent(context, CartActivity.class);
    }

    /**
     * The same request code is used for both delivery screens, so onActivityResult cannot tell
     * which one returned.
     */
    public static final int REQUEST_OUT_OF_STOCK=1010;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the listing call, which uses mApiService at once.
        initApiService();
        callCartListingService();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cart;
    }

    @Override
    public void initViews() {
        // The back arrow and the place-order button share onClick, which branches on the view ID.
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.btnPlaceOrder).setOnClickListener(this);

        rvCart = findViewById(R.id.rvCart);
        tvBagTotal = findViewById(R.id.tvBagTotal);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        tvTotalDiscount = findViewById(R.id.tvTotalDiscount);
        tvAmountPayable = findViewById(R.id.tvAmountPayable);
        tvYouSaved = findViewById(R.id.tvYouSaved);
        tvGrandTotal = findViewById(R.id.tvGrandTotal);

        llEmptyCartLayout = findViewById(R.id.llEmptyCartLayout);
        rlMainLayout = findViewById(R.id.rlMainLayout);
    }


    private void setUpCartListing(List<Cart> cartList) {
        mCartAdapter = new CartListingAdapter(cartList, this, this);
        rvCart.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off, so the list does not scroll on its own inside a
        // scrolling parent.
        rvCart.setNestedScrollingEnabled(false);
        rvCart.setAdapter(mCartAdapter);
    }

    private List<Cart> getDummyData() {
        List<Cart> cartList = new ArrayList<>();
        cartList.add(new Cart("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/x/j/s/iphone-11-128-d-mwm02hn-a-apple-0-original-imafkg242ugz8hwc.jpeg?q=70", "Apple iPhone 11", "Apple iPhone 11 (Black, 128 GB)", "$99.99", "$199", 1));
        cartList.add(new Cart("https://rukminim1.flixcart.com/image/832/832/k2arbm80/power-bank/q/m/8/2-1-amp-output-fast-charging-p-2-h-omify-original-imafhfphnga9gefp.jpeg?q=70", "Mi 20000 mAh Power Bank", "Mi 20000 mAh Power Bank (Fast Charging, 18 W)  (Black, Lithium Polymer)", "$99.99", "$199", 2));
        cartList.add(new Cart("https://rukminim1.flixcart.com/image/832/832/k3xcdjk0/headphone/m/d/d/realme-buds-air-original-imafmy5kvzhkwsud.jpeg?q=70", "Apple AirPods", "Apple AirPods with Charging Case Bluetooth Headset", "$99.99", "$199", 1));
        return cartList;
    }

    @Override
    public void onClick(View view) {
        // Place order does not go straight to checkout; it first asks the server whether every
        // item is in stock.
        switch (view.getId()) {
            case R.id.btnPlaceOrder:
                callCheckStockAvailabilityService();
                break;
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Shown only after the stock check succeeds; this activity implements the sheet's picker
     * listener, so the choice comes back as onHomeDeliverySelected or onShopPickupSelected.
     */
    public void showBottomSheetDialog() {
        ChooseDeliverySheetDialog chooseOptionSheetDialog = ChooseDeliverySheetDialog.newInstance();
        chooseOptionSheetDialog.show(getSupportFragmentManager(), chooseOptionSheetDialog.getTag());
    }

    @Override
    public void onHomeDeliverySelected() {
        // Started for a result so that a RESULT_OK return can reload the cart; the total passed is
        // the value from the latest summary update.
        startActivityForResult(HomeDeliveryActivity.start(this,mGrandTotal),REQUEST_OUT_OF_STOCK);
    }

    @Override
    public void onShopPickupSelected() {
        startActivityForResult(ShopPickupActivity.start(this,mGrandTotal),REQUEST_OUT_OF_STOCK);
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private void callCartListingService() {
        showProgress();
        // The customer ID from preferences selects which cart is fetched; the progress shown above
        // is dismissed in every response and failure branch.
        mApiService.getCartList(PreferenceUtils.getCustomerID()).enqueue(new Callback<CartResp>() {
            @Override
            public void onResponse(Call<CartResp> call, Response<CartResp> response) {
                if (response.isSuccessful() && response.body() != null) {
                    CartResp cartResp = response.body();
                    // An empty list shows the empty layout and leaves the adapter as it was.
                    updateUI(cartResp.getCarts());

                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<CartResp> call, Throwable t) {
                // Connectivity is checked only after the call fails, to pick between a network
                // message and a generic one.
                if (!NetworkUtils.isNetworkConnected(CartActivity.this)) {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
                // If the first load fails, the screen closes, because there is no cart to show.
                // A reload keeps the rows it has, as the other service calls leave the screen open.
                if (mCartAdapter == null) finish();
            }
        });
    }


    /**
     * Used only when a product's quantity goes from 0 to 1; the server answers with a cart row ID,
     * which is stored in the row so later changes go through the update call.
     */
    private void callAddToCartService(final int currentPos, int productId, final int qty, String price) {
        showProgress();
        // qty is the new quantity, and price is the row's price string, sent as it is.
        mApiService.addToCart(PreferenceUtils.getCustomerID(), productId, qty, price).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {

                        // Missing fields default to 0, so a reply without StoreId stores 0 as the
                        // cart's store.
                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        int newCartId = jsonObject.has("CartId") ? jsonObject.get("CartId").getAsInt() : 0;
                        int storeId = jsonObject.has("StoreId") ? jsonObject.get("StoreId").getAsInt() : 0;
                        PreferenceUtils.setStoreIdInCart(storeId);
                        PreferenceUtils.setCartCount(cartCount);
                        updateQtyUI(currentPos, qty, newCartId);
                    }
                    else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")) {
                        int stockStatus = jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0;
                        if(stockStatus == 0){
                            CommonUtils.showToast(CartActivity.this, "Out of stock!");
                        }
                    }

                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(CartActivity.this)) {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Runs only after the user confirms the delete dialog.
     */
    private void callRemoveFromCartService(final int currentPos, int cartId, int productId) {
        showProgress();
        mApiService.removeToCart(PreferenceUtils.getCustomerID(), cartId, productId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // A reply other than "Success" shows a message, and the row stays in the list.
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        PreferenceUtils.setCartCount(cartCount);
                        updateRemovedItemUI(currentPos);
                    } else {
                        CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                    }

                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(CartActivity.this)) {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Changes the quantity of an existing cart row; the row in the list changes only after the
     * server answers.
     */
    private void callUpdateCartService(final int currentPos, final int cartId, final int qty, int productId) {
        showProgress();
        mApiService.updateCart(cartId, qty, productId, PreferenceUtils.getCustomerID()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {

                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        PreferenceUtils.setCartCount(cartCount);
                        updateQtyUI(currentPos, qty, cartId);
                    }
                    else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")) {
                        int stockStatus = jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0;
                        int newCartId = jsonObject.has("CartId") ? jsonObject.get("CartId").getAsInt() : 0;
                        int availableStock = jsonObject.has("AvailableStock") ? jsonObject.get("AvailableStock").getAsInt() : 0;
                        int cartQtyInCart = jsonObject.has("ProductQuantityInCart") ? jsonObject.get("ProductQuantityInCart").getAsInt() : 0;
                        if(stockStatus == 0){
                            CommonUtils.showToast(CartActivity.this, "Out of stock!");
                        }
                        if(qty < cartQtyInCart){
                            updateQtyUI(currentPos, availableStock ==0?1:availableStock, newCartId);
                        }
                    }
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(CartActivity.this)) {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Asks the server whether every item in this customer's cart is still in stock before checkout
     * can start.
     */
    private void callCheckStockAvailabilityService() {
        showProgress();
        mApiService.checkStockAvailability(PreferenceUtils.getCustomerID()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        showBottomSheetDialog();
                    }else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")){
                        // The reload fetches fresh quantities and builds a new adapter, so the
                        // summary and grand total are recomputed from the new list.
                        CommonUtils.showToast(CartActivity.this, "Some of the products are out of stock!");
                        callCartListingService();
                    }

                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(CartActivity.this)) {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(CartActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Expects a non-null list; the summary is computed only for a non-empty list, because it reads
     * from the adapter set up just before.
     */
    private void updateUI(List<Cart> cartList) {
        if (cartList.isEmpty()) {
            handleCartEmptyUI();
        } else {
            setUpCartListing(cartList);
            updateTotalSummaryUI();
        }
    }

    /**
     * Every figure comes from the adapter's totals and is rounded by CommonUtils before display.
     * The discount shows twice, once with a minus sign as a deduction and once as the saving.
     * mGrandTotal holds the same rounded payable amount that tvAmountPayable shows.
     */
    private void updateTotalSummaryUI() {
        String totalDiscount = mCartAdapter.getTotalDiscount();
        String totalAmount = mCartAdapter.getTotalAmount();
        String totalAmountPayable = mCartAdapter.getTotalPayableAmount();
        mGrandTotal = CommonUtils.getRoundOffValue(totalAmountPayable);
        tvTotalDiscount.setText("-₹" + CommonUtils.getRoundOffValue(totalDiscount));
        tvYouSaved.setText("₹" + CommonUtils.getRoundOffValue(totalDiscount));
        tvTotalAmount.setText("₹" + CommonUtils.getRoundOffValue(totalAmount));
        tvAmountPayable.setText("₹" + CommonUtils.getRoundOffValue(totalAmountPayable));
        tvGrandTotal.setText("₹" + mGrandTotal);

        int itemCount = mCartAdapter.getItemCount();
        // The plural string is used only for more than one item: 1 gives the singular and 3 the
        // plural. The count is the adapter's item count, not the sum of quantities.
        tvBagTotal.setText(getString(itemCount > 1 ? R.string.bag_total_x_items :
                R.string.bag_total_x_item, itemCount));
    }

    private void handleCartEmptyUI() {
        llEmptyCartLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the main layout but keeps the space it takes in the layout.
        rlMainLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * newCartId replaces the row's cart ID, which matters after an add, where the server has just
     * created the row.
     */
    private void updateQtyUI(int currentPos, int qty, int newCartId) {
        mCartAdapter.updateCartQty(currentPos, qty,newCartId);
        onCartDataChanged();
    }

    private void updateRemovedItemUI(int currentPos) {
        mCartAdapter.remove(currentPos);
        onCartDataChanged();
    }

    /**
     * Records in preferences that the cart was changed on this screen; loading the cart does not
     * set it.
     */
    private void onCartDataChanged() {
        PreferenceUtils.setIsCartUpdated(true);
    }

    /**
     * Called by the adapter with its new item count; zero switches to the empty layout, and any
     * other count recomputes the totals.
     */
    @Override
    public void onUpdateCart(int itemCount) {
        if (itemCount == 0) {
            handleCartEmptyUI();
        } else {
            updateTotalSummaryUI();
        }
    }

    @Override
    public void onClickQuantity(int currentPos, Constants.QuantityType operation) {
        Cart cart = mCartAdapter.getCart(currentPos);
        int currentQty = cart.getQty();
        int newQty;
        int availableStock = cart.getStockAvailability();
        switch (operation) {
            case INCREMENT:
                if (currentQty < availableStock) {
                    newQty = currentQty + 1;
                    // Only a quantity of 0 becoming 1 uses the add call; every higher count
                    // updates the existing cart row.
                    if (newQty == 1) {
                        callAddToCartService(currentPos, cart.getProductId(), newQty, cart.getPrice());
                    }else{
                        callUpdateCartService(currentPos, cart.getCartId(), newQty, cart.getProductId());
                    }
                }else{
                    CommonUtils.showToast(this,"Out of Stock");
                }
                break;
            case DECREMENT:
                if (currentQty > 1) {
                    newQty = currentQty - 1;
                    callUpdateCartService(currentPos, cart.getCartId(), newQty, cart.getProductId());
                }
                break;
        }
    }

    /**
     * Cancel only closes the dialog; the removal request is sent only from the positive button,
     * with the position and IDs captured when the dialog opened.
     */
    public void showDeleteConfirmDialog(final int currentPos, final int cartId,final int productId) {
        new MaterialDialog.Builder(this)
                .icon(getResources().getDrawable(R.drawable.ic_delete))
                .title(R.string.confirm)
                .content(R.string.cart_product_confirm_message)
                .positiveText(R.string.delete)
                .positiveColor(getResources().getColor(R.color.colorAccent))
                .negativeText(R.string.cancel)
                .negativeColor(getResources().getColor(R.color.colorBlack))
                .onPositive((dialog, which) -> callRemoveFromCartService(currentPos, cartId,productId))
                .show();
    }

    @Override
    public void onClickRemove(int currentPos, int cartId, int productId) {
        // Removal is always confirmed first and never sent straight from the tap.
        showDeleteConfirmDialog(currentPos,cartId,productId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either delivery screen returning RESULT_OK under this request code is treated as a stock
        // failure there: the user is told and the cart is reloaded. Other results, including a
        // cancel, leave the cart as shown.
        if(requestCode == REQUEST_OUT_OF_STOCK && resultCode == Activity.RESULT_OK){
            CommonUtils.showToast(CartActivity.this, "Some of the products are out of stock!");
            callCartListingService();
        }
    }
}
