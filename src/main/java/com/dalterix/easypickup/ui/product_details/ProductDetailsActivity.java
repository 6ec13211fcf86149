/*
 * Shows one product's details fetched from the server and lets the user add it to the cart, change
 * its quantity or remove it. onCreate reads the product id and list position from the intent,
 * binds the cart badge, builds the API service and requests the details. The response is kept in
 * mProductDetails and drawn by updateUI. The quantity controls go through onIncreaseQuantity and
 * onDecreaseQuantity, which choose an add, update or remove call. Each successful cart response
 * updates the stored quantity and cart id, the cart count in preferences, the badge and a
 * RESULT_OK intent for the launching screen.
 */
package com.dalterix.easypickup.ui.product_details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.ProductImageAdapter;
import com.dalterix.easypickup.adapter.ProductSpecificationsAdapter;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.Image;
import com.dalterix.easypickup.pojo.ProductSpecifications;
import com.dalterix.easypickup.pojo.product.details.ProductDetails;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.ui.cart.CartActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailsActivity extends BaseActivity implements ProductImageAdapter.ProductImageAdapterIListener, View.OnClickListener {

    /**
     * Private key, so callers must build the launch intent through start() rather than putting the
     * extra themselves.
     */
    private static final String ARG_PRODUCT_ID = "product_id";
    public static final int REQUEST_PRODUCT_QTY_UPDATES = 1001;

    /**
     * Extras of the result intent built in updatePreviousPage, carrying the latest quantity and
     * cart id after each successful cart call.
     */
    public static final String KEY_PRODUCT_QTY = "product_qty";

    /**
     * Read from the incoming intent in onCreate and put back unchanged into every result intent,
     * so the result names the same list position the screen was opened for.
     */
    public static final String ARG_CURRENT_POS = "current_pos";
    public static final String KEY_CART_ID = "cart_id";

    private RecyclerView rvProductImage;
    private RecyclerView rvProductSpecifications;
    private ProductImageAdapter mImageAdapter;
    private ProductSpecificationsAdapter mProductSpecificationsAdapter;
    private ImageView ivProductPreview;
    private TextView tvProductCategory;
    private TextView tvProductTitle;
    private TextView tvProductDescription;
    private TextView tvPrice;
    private TextView tvStrikePrice;
    private TextView tvDiscount;
    private TextView tvQty;

    private LinearLayout llDiscountContainer;
    private FrameLayout flCart;
    private CardView cvAddToCart;
    private Button btnPlaceOrder;

    /**
     * Stays null until the details request succeeds; the quantity handlers and the place-order
     * branch return early while it is null.
     */
    private ProductDetails mProductDetails;
    private QBadgeView mBadgeView;
    private ApiInterface mApiService;
    /**
     * Both fall back to 0 when the extra is absent, and the details request is then sent with
     * product id 0.
     */
    private int mProductId;
    private int mCurrentPos;

    /**
     * Returns the intent without launching it, so the caller decides between startActivity and a
     * for-result launch.
     */
    public static Intent start(Context context, int productId, int currentPos) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(ARG_PRODUCT_ID, productId);
        intent.putExtra(ARG_CURRENT_POS, currentPos);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProductId = getIntent().getIntExtra(ARG_PRODUCT_ID, 0);
        mCurrentPos = getIntent().getIntExtra(ARG_CURRENT_POS, 0);
        initBadgeView();
        initApiService();
        // The request is asynchronous, so the views stay empty until onResponse stores the body
        // and calls updateUI.
        callProductDetailsService();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_details;
    }

    @Override
    public void initViews() {
        ivProductPreview = findViewById(R.id.ivProductPreview);
        tvProductCategory = findViewById(R.id.tvProductCategory);
        tvProductTitle = findViewById(R.id.tvProductTitle);
        tvProductDescription = findViewById(R.id.tvProductDescription);
        tvPrice = findViewById(R.id.tvPrice);
        tvStrikePrice = findViewById(R.id.tvStrikePrice);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvQty = findViewById(R.id.tvQty);

        llDiscountContainer = findViewById(R.id.llDiscountContainer);

        // Every clickable view here is routed to onClick and told apart by its id.
        findViewById(R.id.ivBack).setOnClickListener(this);
        flCart = findViewById(R.id.flCart);
        flCart.setOnClickListener(this);
        findViewById(R.id.flSub).setOnClickListener(this);
        findViewById(R.id.flAdd).setOnClickListener(this);

        findViewById(R.id.cvAddToCart).setOnClickListener(this);
        findViewById(R.id.btnPlaceOrder).setOnClickListener(this);

        rvProductImage = findViewById(R.id.rvProductImage);
        rvProductSpecifications = findViewById(R.id.rvProductDetails);
    }

    private void setUpProductImages(List<Image> list) {
        // The activity is passed twice; because it implements ProductImageAdapterIListener, the
        // adapter can call onChangeProductImage when an image is picked.
        mImageAdapter = new ProductImageAdapter(list, this, this);
        // Builds a new adapter and layout manager on each call, so each refetch from onResume
        // replaces the image strip instead of adding to it.
        rvProductImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvProductImage.setAdapter(mImageAdapter);
    }

    private void setUpProductSpecifications(List<ProductSpecifications> list) {
        mProductSpecificationsAdapter = new ProductSpecificationsAdapter(list, this);
        rvProductSpecifications.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off so the specification list does not scroll apart from its
        // parent.
        rvProductSpecifications.setNestedScrollingEnabled(false);
        rvProductSpecifications.setAdapter(mProductSpecificationsAdapter);
    }

    @Override
    public void onChangeProductImage(String imgUrl) {
        CommonUtils.loadProductImage(this, imgUrl, ivProductPreview);
    }

    /**
     * Builds a ProductDetails entirely from fixed literal images, texts and specifications,
     * without any network call.
     */
    private ProductDetails getProductDetails() {
        List<Image> imageList = new ArrayList<>();
        imageList.add(new Image("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/x/j/s/iphone-11-128-d-mwm02hn-a-apple-0-original-imafkg242ugz8hwc.jpeg?q=70"));
        imageList.add(new Image("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/g/m/4/iphone-11-64-u-mwlt2hn-a-apple-0-original-imafkg24mmgzkyqz.jpeg?q=70"));
        imageList.add(new Image("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/v/w/j/iphone-11-128-a-mwm02hn-a-apple-0-original-imafkg24bhgxu9ux.jpeg?q=70"));
        imageList.add(new Image("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/d/u/h/iphone-11-128-u-mwm02hn-a-apple-0-original-imafkg24r2ragyqf.jpeg?q=70"));
        imageList.add(new Image("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/g/m/4/iphone-11-64-u-mwlt2hn-a-apple-0-original-imafkg24rhgyf5ch.jpeg?q=70"));

        List<ProductSpecifications> specList = new ArrayList<>();
        specList.add(new ProductSpecifications("Model Number", "MWM02HN/A"));
        specList.add(new ProductSpecifications("Model Name", "iPhone 11"));
        specList.add(new ProductSpecifications("Color", "Black"));
        specList.add(new ProductSpecifications("SIM Type", "Dual Sim"));
        specList.add(new ProductSpecifications("Touchscreen", "Yes"));

        return new ProductDetails(imageList,
                "Mobiles",
                "Apple iPhone 11",
                "Apple iPhone 11 (Black, 128 GB)",
                "$99.99",
                "$199.99",
                "-20%",
                1,
                specList
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.flCart:
                startActivity(CartActivity.start(this));
                break;
            case R.id.flSub:
                onDecreaseQuantity();
                break;
            case R.id.flAdd:
                onIncreaseQuantity();
                break;
            // The add-to-cart card takes the same path as the plus button, including the stock
            // check.
            case R.id.cvAddToCart:
                onIncreaseQuantity();
                break;
            case R.id.btnPlaceOrder:
                // Until the product has loaded there is nothing to order.
                if (mProductDetails == null) break;
                int qty = mProductDetails.getQty();
                // When the product is not yet in the cart (quantity 0 and cart id 0), one unit is
                // added first and the cart opens only after that add succeeds, because
                // isForPlaceOrder is true. Example: qty 0 and cartId 0 give addToCart with 1. Any
                // other state opens the cart at once.
                if (qty == 0 && mProductDetails.getCartId() == 0) {
                    callAddToCartService(qty + 1, true);
                } else {
                    startActivity(CartActivity.start(this));
                }
                break;
        }
    }

    /**
     * Only a local copy of the quantity changes here; the stored quantity moves only when the
     * server confirms, in updateQtyUI. Example with stock 3: qty 3 shows Out of Stock; qty 0
     * becomes 1 and is added; qty 2 becomes 3 and is updated.
     */
    private void onIncreaseQuantity() {
        if (mProductDetails == null) return;
        int qty = mProductDetails.getQty();
        if (qty >= mProductDetails.getStockAvailability()) {
            CommonUtils.showToast(this, "Out of Stock");
            return;
        }
        qty++;
        if (qty == 1)
            callAddToCartService(qty, false);
        else
            callUpdateCartService(qty);
    }

    /**
     * At 0 nothing happens. Example: qty 1 becomes 0 and goes to the remove call; qty 3 becomes 2
     * and goes to the update call.
     */
    private void onDecreaseQuantity() {
        if (mProductDetails == null) return;
        int qty = mProductDetails.getQty();
        if (qty == 0)
            return;
        qty--;
        if (qty == 0)
            callRemoveFromCartService(qty);
        else
            callUpdateCartService(qty);
    }

    /**
     * Called only from successful cart responses, so the model, the quantity label and the result
     * intent always change together.
     */
    private void updateQtyUI(int qty, int cartId) {
        mProductDetails.setQty(qty);
        mProductDetails.setCartId(cartId);
        tvQty.setText(String.valueOf(mProductDetails.getQty()));
        updatePreviousPage(qty, cartId);
    }

    /**
     * setResult may run many times while the screen is open; the last call before finishing sets
     * what the caller receives.
     */
    private void updatePreviousPage(int qty, int cartId) {
        Intent intent = new Intent();
        intent.putExtra(KEY_PRODUCT_QTY, qty);
        intent.putExtra(KEY_CART_ID, cartId);
        intent.putExtra(ARG_CURRENT_POS, mCurrentPos);
        setResult(RESULT_OK, intent);
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Runs from onCreate and again from onResume when the cart-updated flag is set. Each success
     * replaces mProductDetails, so quantity and cart id come back from the server. The progress
     * shown here is dismissed on every path of both callbacks.
     */
    private void callProductDetailsService() {
        showProgress();
        mApiService.getProductDetails(
                PreferenceUtils.getCustomerID(),
                mProductId
        ).enqueue(new Callback<ProductDetails>() {
            @Override
            public void onResponse(Call<ProductDetails> call, Response<ProductDetails> response) {
                if (response.isSuccessful() && response.body() != null) {
                    mProductDetails = response.body();
                    updateUI();
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<ProductDetails> call, Throwable t) {
                // A failure is reported as a connectivity problem only when the device has no
                // network; every other failure gets the generic message.
                if (!NetworkUtils.isNetworkConnected(ProductDetailsActivity.this)) {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Reads the price from mProductDetails, so it must only run after the details have loaded;
     * both callers check for null first.
     */
    private void callAddToCartService(int qty, boolean isForPlaceOrder) {
        showProgress();
        mApiService.addToCart(
                PreferenceUtils.getCustomerID(),
                mProductId,
                qty,
                mProductDetails.getPrice()
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    // Only Success and Failed are handled; any other Result value leaves the state
                    // as it is and just dismisses the progress.
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        // A missing field counts as 0, so a success without CartId leaves the
                        // product with cart id 0, which the place-order branch reads as not in
                        // cart.
                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        int cartId = jsonObject.has("CartId") ? jsonObject.get("CartId").getAsInt() : 0;
                        int storeId = jsonObject.has("StoreId") ? jsonObject.get("StoreId").getAsInt() : 0;
                        // Preferences are written before updateBadgeUI, which reads the cart count
                        // back from them; reversing the order would show the old count.
                        PreferenceUtils.setStoreIdInCart(storeId);
                        PreferenceUtils.setCartCount(cartCount);
                        updateQtyUI(qty, cartId);
                        updateBadgeUI();
                        if (isForPlaceOrder)
                            startActivity(CartActivity.start(ProductDetailsActivity.this));
                    } else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")) {
                        // A missing StockStatus counts as 0 and shows the toast; any nonzero
                        // status fails without a message.
                        int stockStatus = jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0;
                        if (stockStatus == 0)
                            CommonUtils.showToast(ProductDetailsActivity.this, "Out of stock!");
                    }
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(ProductDetailsActivity.this)) {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Its only caller passes 0. The current cart id is sent with the request.
     */
    private void callRemoveFromCartService(int qty) {
        showProgress();
        mApiService.removeToCart(
                PreferenceUtils.getCustomerID(),
                mProductDetails.getCartId(),
                mProductId
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        PreferenceUtils.setCartCount(cartCount);
                        // The cart id is reset to 0, so a later plus press or place order goes
                        // through addToCart again rather than updateCart.
                        updateQtyUI(qty, 0);
                        updateBadgeUI();
                    } else {
                        CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.something_went_wrong));
                    }
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(ProductDetailsActivity.this)) {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * The arguments go in the order cart id, quantity, product id, customer id, unlike the add and
     * remove calls.
     */
    private void callUpdateCartService(int qty) {
        showProgress();
        mApiService.updateCart(
                mProductDetails.getCartId(),
                qty,
                mProductId,
                PreferenceUtils.getCustomerID()
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                        int cartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                        PreferenceUtils.setCartCount(cartCount);
                        // The existing cart id is kept; only the quantity changes on an update.
                        updateQtyUI(qty, mProductDetails.getCartId());
                        updateBadgeUI();
                    } else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")) {
                        int stockStatus = jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0;
                        if (stockStatus == 0)
                            CommonUtils.showToast(ProductDetailsActivity.this, "Out of stock!");
                    }
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!NetworkUtils.isNetworkConnected(ProductDetailsActivity.this)) {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(ProductDetailsActivity.this, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Draws the whole screen from mProductDetails, including a fresh image strip and specification
     * list. Prices get a rupee sign, and the discount gets a percent sign after the server value.
     */
    private void updateUI() {
        CommonUtils.loadProductImage(this, mProductDetails.getProductImage(), ivProductPreview);
        setUpProductImages(mProductDetails.getProductImages());
        setUpProductSpecifications(mProductDetails.getProductSpecifications());
        tvProductCategory.setText(mProductDetails.getProductCategory());
        tvProductTitle.setText(mProductDetails.getProductTitle());
        tvProductDescription.setText(mProductDetails.getProductDescription());
        tvPrice.setText("₹" + mProductDetails.getPrice());
        tvStrikePrice.setText(CommonUtils.getStrikethroughString("₹" + mProductDetails.getStrikePrice()));
        tvDiscount.setText(mProductDetails.getDiscount() + "%");
        tvQty.setText(String.valueOf(mProductDetails.getQty()));
        // Example: discount "0" hides the container and "20" shows it as 20%. INVISIBLE keeps the
        // layout space, so nothing around it moves.
        llDiscountContainer.setVisibility(Integer.parseInt(mProductDetails.getDiscount()) == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The badge attaches to flCart, which initViews assigns, so the views must be bound before
     * this runs. The starting number comes from the stored cart count.
     */
    private void initBadgeView() {
        mBadgeView = new QBadgeView(this);
        mBadgeView.bindTarget(flCart)
                .setBadgeGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        updateBadgeUI();
    }

    private void updateBadgeUI() {
        mBadgeView.setBadgeNumber(PreferenceUtils.getCartCount());
    }

    /**
     * The badge is refreshed on every return to the screen, since another screen may have changed
     * the stored cart count. The details are requested again only when preferences report a cart
     * change.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateBadgeUI();
        if (PreferenceUtils.isCartUpdated()) {
            callProductDetailsService();
        }
    }
}
