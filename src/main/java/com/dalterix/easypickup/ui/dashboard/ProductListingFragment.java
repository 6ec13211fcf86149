/*
 * Shows one store's products as a paged list that the user can filter by category, sort and a
 * search keyword, and lets the user change each product's cart quantity from the list.
 * onViewCreated builds the API service and the sort spinner, asks the server for categories and
 * wires the list; once the categories arrive, the category spinner reports its initial selection
 * and that triggers the first page load. Scrolling near the end asks for the next page through the
 * shared paging state (currentPage, isLoading, isLastPage, TOTAL_PAGES, mNextPageCall), and any
 * filter change restarts paging from page one. Add, update and remove cart calls patch a single
 * row only after the server reports success, then refresh the cart count in the preferences, the
 * host activity's badge and the checkout button.
 */
package com.dalterix.easypickup.ui.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.ProductListingAdapter;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.category.Category;
import com.dalterix.easypickup.pojo.category.CategoryResp;
import com.dalterix.easypickup.pojo.product.Product;
import com.dalterix.easypickup.pojo.product.ProductResp;
import com.dalterix.easypickup.ui.base.BaseFragment;
import com.dalterix.easypickup.ui.product_details.ProductDetailsActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.Constants;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.dalterix.easypickup.utils.pagination.PaginationAdapterCallback;
import com.dalterix.easypickup.utils.pagination.PaginationScrollListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use the {@link ProductListingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProductListingFragment extends BaseFragment implements View.OnClickListener, PaginationAdapterCallback, ProductListingAdapter.OnProductListingAdapterIListener {
    public static final String TAG = ProductListingFragment.class.getSimpleName();
    public static final String ARG_STORE_ID = "store_id";
    /**
     * Page numbers sent to the server start at 1, and loadFirstPage resets currentPage to this
     * value.
     */
    private static final int PAGE_START = 1;
    /**
     * Set from the total count in each first-page response and compared with currentPage to decide
     * whether a loading footer follows; it is static, so every instance of this fragment reads and
     * writes the same value.
     */
    private static int TOTAL_PAGES;
    /**
     * Page size handed to the total-pages calculation; it has to agree with how many products the
     * server returns per page, or the footer and last-page decisions drift.
     */
    private static int MAX_RESULT_PER_PAGES = 10;
    /**
     * Host activity, set in onAttach and cleared in onDetach; callbacks use it to refresh the cart
     * badge and to open the cart.
     */
    private DashboardActivityIListener mListener;
    private RecyclerView rvStores;
    private FrameLayout flNoResultLayout;
    private LinearLayout llHeader;
    private EditText etSearch;
    private Spinner spCategory, spSort;
    private TextView tvCategory;
    private Button btnCheckout;

    private ApiInterface mApiService;
    /**
     * Stays 0 when the fragment is built with the no-argument newInstance, because onCreate only
     * reads it from arguments that exist.
     */
    private int mStoreId;
    /**
     * Holds the categories in server order; the category spinner shows them after an extra "All
     * Categories" entry, so spinner position n maps to index n - 1 here.
     */
    private List<Category> mCategoryDataSet = new ArrayList<>();
    /**
     * Null means every category, and callProductListApi then sends 0 as the category id.
     */
    private Category mSelectedCategory;
    /**
     * Lets the sort spinner ignore its first selection callback, which fires when its adapter is
     * first laid out and not because the user picked anything.
     */
    private boolean isFirstTimeSortLoaded = false;
    private String mSelectedSort = Constants.getProductSortIdByPos(0);
    /**
     * Empty until the user runs a search; every page request sends the current value, so later
     * pages keep the same filter.
     */
    private String mKeyword = "";

    private ProductListingAdapter mProductListAdapter;

    /**
     * True while a next-page request is in flight or has failed and waits for a retry; the scroll
     * listener asks for no more pages while it is set.
     */
    private boolean isLoading = false;
    /**
     * Once true, the scroll listener stops calling loadMoreItems; loadFirstPage clears it on every
     * reset.
     */
    private boolean isLastPage = false;
    private int currentPage = PAGE_START;
    /**
     * The latest next-page call, kept so that loadFirstPage can cancel it when the list is
     * rebuilt.
     */
    private Call<ProductResp> mNextPageCall;

    public ProductListingFragment() {
        // Required empty public constructor
    }

    public static ProductListingFragment newInstance() {
        return new ProductListingFragment();
    }

    /**
     * Puts the store id in the arguments bundle so that onCreate can restore it into mStoreId.
     */
    public static ProductListingFragment newInstance(int storeId) {
        ProductListingFragment fragment = new ProductListingFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * BaseFragment inflates this layout, and initViews then looks up its views.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_product_listing;
    }

    /**
     * Looks up the views and wires the checkout button, both spinners and the keyboard search
     * action; nothing is loaded here.
     */
    @Override
    public void initViews(View containerView) {
        llHeader = containerView.findViewById(R.id.llHeader);
        etSearch = containerView.findViewById(R.id.etSearch);
        rvStores = containerView.findViewById(R.id.rvStores);
        tvCategory = containerView.findViewById(R.id.tvCategory);
        spCategory = containerView.findViewById(R.id.spCategory);
        spSort = containerView.findViewById(R.id.spSort);
        flNoResultLayout = containerView.findViewById(R.id.flNoResultLayout);
        btnCheckout = containerView.findViewById(R.id.btnCheckout);
        btnCheckout.setOnClickListener(this);
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the "All Categories" entry added in setUpCategorySpinner, so real
                // categories are shifted by one: picking position 3 selects
                // mCategoryDataSet.get(2).
                mSelectedCategory = position == 0 ? null : mCategoryDataSet.get(position - 1);
                tvCategory.setText(String.valueOf(parent.getSelectedItem()));
                loadFirstPage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The sort id is stored even on the skipped first callback, so mSelectedSort
                // always matches what the spinner shows.
                mSelectedSort = Constants.getProductSortIdByPos(position);
                if (!isFirstTimeSortLoaded) {
                    isFirstTimeSortLoaded = true;
                    return;
                }
                // Every later sort change restarts paging with the new order.
                loadFirstPage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Returning true for the search action consumes it; other editor actions return false and
        // keep their default handling.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
    }

    /**
     * Fails fast with a RuntimeException if the host does not implement
     * DashboardActivityIListener, since the list callbacks call into mListener.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DashboardActivityIListener) {
            mListener = (DashboardActivityIListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement DashboardActivityIListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Restores the store id passed to newInstance(int); without arguments mStoreId keeps its
     * default of 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStoreId = getArguments().getInt(ARG_STORE_ID);
        }
    }

    /**
     * Order matters: mApiService must exist before callCategoryService uses it. The category
     * request is asynchronous, so the list and its adapter are ready before the response can reach
     * the spinner and trigger loadFirstPage.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initApiService();
        setUpSortSpinner();
        callCategoryService();
        setUpProductsRecyclerView();
    }

    private List<Product> getDummyData() {
        List<Product> dataSet = new ArrayList<>();
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/k2jbyq80pkrrdj/mobile-refurbished/x/j/s/iphone-11-128-d-mwm02hn-a-apple-0-original-imafkg242ugz8hwc.jpeg?q=70", "Apple iPhone 11", "Apple iPhone 11 (Black, 128 GB)", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/k2arbm80/power-bank/q/m/8/2-1-amp-output-fast-charging-p-2-h-omify-original-imafhfphnga9gefp.jpeg?q=70", "Mi 20000 mAh Power Bank", "Mi 20000 mAh Power Bank (Fast Charging, 18 W)  (Black, Lithium Polymer)", "$99.99", "$199", "-24%", 1));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/k3xcdjk0/headphone/m/d/d/realme-buds-air-original-imafmy5kvzhkwsud.jpeg?q=70", "Apple AirPods", "Apple AirPods with Charging Case Bluetooth Headset", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/k5bcscw0pkrrdj/headphone-refurbished/g/b/s/a-onb18aa008-flipkart-smartbuy-original-imafkmzyfgghybxj.jpeg?q=70", "Mi Basic Wired Headset", "Mi Basic Wired Headset with Mic  (Black, Wired in the ear)", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/800/960/je09ua80/watch/j/a/f/fk-skmei1270blue-skmei-original-imaf2nysdt4tz9rf.jpeg?q=50", "Casio GShock", "G746 G-Shock Analog-Digital Watch - For Men", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/jyq5oy80/computer/s/v/n/apple-na-thin-and-light-laptop-original-imafgwevstseefc9.jpeg?q=70", "Apple MacBook Air Core i5", "Apple MacBook Air Core i5 5th Gen - (8 GB/128 GB SSD/Mac OS Sierra) ", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/832/832/k4x2du80/speaker/mobile-tablet-speaker/c/z/f/jbl-flip-essential-original-imafnpuhahqwvwhw.jpeg?q=70", "JBL Flip", "JBL Flip Essential IPX7 Waterproof 16 W Bluetooth Speaker  (Grey, Stereo Channel)", "$99.99", "$199", "-24%", 0));
        dataSet.add(new Product("https://rukminim1.flixcart.com/image/800/960/jk8lz0w0/backpack/h/q/t/amt-scamp-daypck01-black-grey-fi4-0-09-001-backpack-american-original-imaf7e4ydpdhygyt.jpeg?q=50", "American Tourister ", "Scamp Daypck 01 19 L Backpack  (Black, Grey)", "$99.99", "$199", "-24%", 0));

        return dataSet;
    }

    /**
     * Builds the spinner labels as "All Categories" followed by each category title in list order;
     * setting the adapter makes the spinner report position 0, which starts the first product
     * load.
     */
    private void setUpCategorySpinner() {
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add("All Categories");
        for (Category category : mCategoryDataSet) {
            spinnerArray.add(category.getCategoryTitle());
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spCategory.setAdapter(spinnerArrayAdapter);
    }

    /**
     * The labels come from Constants.getProductSort(), and the sort listener turns positions back
     * into ids through Constants.getProductSortIdByPos.
     */
    private void setUpSortSpinner() {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, Constants.getProductSort());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spSort.setAdapter(spinnerArrayAdapter);
    }

    private void initApiService() {
        mApiService = ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Runs once per view creation; a successful response replaces mCategoryDataSet and rebuilds
     * the category spinner, while errors only show a toast, so the spinner gets no adapter and no
     * product load follows.
     */
    private void callCategoryService() {
        showProgress();
        mApiService.getCategoryList()
                .enqueue(new Callback<CategoryResp>() {
                    @Override
                    public void onResponse(Call<CategoryResp> call, Response<CategoryResp> response) {
                        // A detached fragment has no activity, so the response is dropped before
                        // any view or string is touched.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            CategoryResp resp = response.body();
                            mCategoryDataSet = resp.getCategories();
                            setUpCategorySpinner();
                        } else {
                            CommonUtils.showToast(activity, getString(R.string.server_error));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<CategoryResp> call, Throwable t) {
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Picks the message by checking connectivity when the call fails: no
                        // network gives the internet message, anything else the generic one.
                        if (!NetworkUtils.isNetworkConnected(activity)) {
                            CommonUtils.showToast(activity, getString(R.string.please_check_your_internet));
                        } else {
                            CommonUtils.showToast(activity, getString(R.string.something_went_wrong));
                        }
                        dismissProgress();
                    }
                });
    }

    /**
     * The adapter gets this fragment twice, once as the retry callback and once as the row
     * listener for clicks and quantity buttons.
     */
    private void setUpProductsRecyclerView() {
        mProductListAdapter = new ProductListingAdapter(getContext(), this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvStores.setLayoutManager(linearLayoutManager);
        rvStores.setItemAnimator(new DefaultItemAnimator());
        rvStores.setAdapter(mProductListAdapter);

        rvStores.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Sets isLoading before the request goes out, so further scroll events do not
                // start a second load of the same page.
                isLoading = true;
                // The page number goes up before loadNextPage, because callProductListApi reads
                // currentPage when it builds the request.
                currentPage++;
                loadNextPage();
            }

            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });
    }

    /**
     * Builds a product request from the fragment's current state: customer id, store, category (0
     * for all), the given keyword, sort id and currentPage.
     */
    private Call<ProductResp> callProductListApi(String keyword) {
        return mApiService.getProductList(PreferenceUtils.getCustomerID(), mStoreId, mSelectedCategory != null ? mSelectedCategory.getCategoryID() : 0, keyword, mSelectedSort, currentPage);
    }

    /**
     * Restarts paging at page 1 with the current filters; called on every category, sort or
     * keyword change, after a cart change elsewhere, and for the first load.
     */
    private void loadFirstPage() {
        Log.d(TAG, "loadFirstPage: " + mKeyword);
        currentPage = PAGE_START;
        isLastPage = false;
        // A next-page load that is pending or has failed belongs to the old list, so it is
        // dropped and paging starts afresh.
        isLoading = false;
        if (mNextPageCall != null) mNextPageCall.cancel();
        showProgress();
        callProductListApi(mKeyword).enqueue(new Callback<ProductResp>() {
            @Override
            public void onResponse(Call<ProductResp> call, Response<ProductResp> response) {
                // The old rows are cleared when the first page answers, even if that answer is an
                // error; a network failure leaves them in place.
                if (mProductListAdapter != null) {
                    mProductListAdapter.clear();
                }
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (response.isSuccessful() && response.body() != null) {
                    ProductResp resp = response.body();
                    List<Product> results = resp.getProducts();
                    // The page count is rebuilt from this response's total, and loadNextPage
                    // compares currentPage against it.
                    TOTAL_PAGES = CommonUtils.getTotalPagesFromTotalResult(resp.getTotalCount(), MAX_RESULT_PER_PAGES);
                    Log.e(TAG, "onResponse: TOTAL_PAGES - " + TOTAL_PAGES);
                    if (mProductListAdapter != null) {
                        mProductListAdapter.addAll(results);
                        // With page 1 loaded and, say, TOTAL_PAGES = 3, a loading footer goes on
                        // so scrolling can ask for page 2; with TOTAL_PAGES of 1 or 0, paging ends
                        // here.
                        if (currentPage < TOTAL_PAGES) mProductListAdapter.addLoadingFooter();
                        else isLastPage = true;
                        handleEmptyDataVisibility(mProductListAdapter.isEmpty());
                    }
                    // Each first-page response also carries the cart count, which is saved and
                    // pushed to the host badge and the checkout button.
                    PreferenceUtils.setCartCount(resp.getCartCount());
                    if (mListener != null) {
                        mListener.updateCartCount();
                    }
                    handleCheckoutVisibility(PreferenceUtils.getCartCount() == 0);
                    dismissProgress();
                } else {
                    CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(Call<ProductResp> call, Throwable t) {
                t.printStackTrace();
                Context context = getContext();
                if (context == null) {
                    return;
                }
                if (!NetworkUtils.isNetworkConnected(context)) {
                    CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }

    /**
     * Requests currentPage, which the scroll listener has already advanced or which retryPageLoad
     * leaves unchanged to fetch the same page again.
     */
    private void loadNextPage() {
        Log.d(TAG, "loadNextPage: " + currentPage);
        // Marks the last page before the request goes out, so the scroll listener stops asking
        // even while this page is still loading.
        if (currentPage >= TOTAL_PAGES) isLastPage = true;
        mNextPageCall = callProductListApi(mKeyword);
        mNextPageCall.enqueue(new Callback<ProductResp>() {
            @Override
            public void onResponse(Call<ProductResp> call, Response<ProductResp> response) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // The footer is removed before the new rows are appended, so the new rows stay in
                // order before any footer that is added back.
                mProductListAdapter.removeLoadingFooter();
                isLoading = false;
                if (response.isSuccessful() && response.body() != null) {
                    List<Product> results = response.body().getProducts();
                    mProductListAdapter.addAll(results);
                    // With TOTAL_PAGES = 3, page 2 puts the footer back and page 3 marks the end.
                    if (currentPage != TOTAL_PAGES) mProductListAdapter.addLoadingFooter();
                    else isLastPage = true;
                    handleEmptyDataVisibility(mProductListAdapter.isEmpty());
                    dismissProgress();
                } else {
                    Log.e(TAG, "onResponse: Unauthorized token");
                    CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                    // As after a failure, the footer comes back with a retry of this same page.
                    mProductListAdapter.addLoadingFooter();
                    mProductListAdapter.showRetry(true, null);
                    // isLoading stays true, so scrolling cannot skip to the next page; only the
                    // retry through retryPageLoad asks for this page again.
                    isLoading = true;
                }
            }

            @Override
            public void onFailure(Call<ProductResp> call, Throwable t) {
                t.printStackTrace();
                Context context = getContext();
                // A call cancelled by loadFirstPage belongs to a list that is gone.
                if (context == null || call.isCanceled()) {
                    return;
                }
                // Only the retry state and its message change; isLoading stays true from
                // loadMoreItems until the retry succeeds.
                mProductListAdapter.showRetry(true, NetworkUtils.fetchErrorMessage(context, t));
            }
        });
    }

    /**
     * Adds the product's first unit to the cart; qty is the new quantity (1) and the price is sent
     * as a string.
     */
    private void callAddToCartService(int currentPos, int proId, int qty, String product_actual_cost) {
        showProgress();
        mApiService.addToCart(PreferenceUtils.getCustomerID(), proId, qty, product_actual_cost)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            // On "Success", the cart count, cart id and store id are read with 0
                            // for any missing key, and the new cart id goes into the row so that
                            // later update and remove calls for that row can use it.
                            if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                                int CartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                                int CartId = jsonObject.has("CartId") ? jsonObject.get("CartId").getAsInt() : 0;
                                int StoreId = jsonObject.has("StoreId") ? jsonObject.get("StoreId").getAsInt() : 0;
                                PreferenceUtils.setStoreIdInCart(StoreId);
                                PreferenceUtils.setCartCount(CartCount);
                                updateQtyUI(currentPos, qty, CartId);
                            } else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")
                                    && (jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0) == 0) {
                                // Shown only for "Failed" with a StockStatus of 0 or no
                                // StockStatus; any other result leaves the row unchanged without a
                                // message.
                                CommonUtils.showToast(context, "Out of stock!");
                            }
                        } else {
                            CommonUtils.showToast(context, getString(R.string.server_error));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                        } else {
                            CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                        }
                        dismissProgress();
                    }
                });

    }

    /**
     * Removes the row's cart line; qty is the new quantity, 0, and the row's cart id is reset to 0
     * on success, so the next increment goes back through callAddToCartService.
     */
    private void callRemoveFromCartService(int currentPos, int CartId, int proId, int qty) {
        showProgress();
        mApiService.removeToCart(PreferenceUtils.getCustomerID(), CartId, proId)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                                int CartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                                PreferenceUtils.setCartCount(CartCount);
                                updateQtyUI(currentPos, qty, 0);
                            } else {
                                CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                            }
                        } else {
                            CommonUtils.showToast(context, getString(R.string.server_error));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                        } else {
                            CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                        }
                        dismissProgress();
                    }
                });

    }

    /**
     * Changes the quantity of an existing cart line; the row keeps its cart id on success, and the
     * out-of-stock rule matches callAddToCartService.
     */
    private void callUpdateCartService(int currentPos, int cartId, int qty, int proId) {
        showProgress();
        mApiService.updateCart(cartId, qty, proId, PreferenceUtils.getCustomerID())
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Success")) {
                                int CartCount = jsonObject.has("CartCount") ? jsonObject.get("CartCount").getAsInt() : 0;
                                PreferenceUtils.setCartCount(CartCount);
                                updateQtyUI(currentPos, qty, cartId);
                            } else if (jsonObject.has("Result") && jsonObject.get("Result").getAsString().equals("Failed")
                                    && (jsonObject.has("StockStatus") ? jsonObject.get("StockStatus").getAsInt() : 0) == 0) {
                                CommonUtils.showToast(context, "Out of stock!");
                            }
                        } else {
                            CommonUtils.showToast(context, getString(R.string.server_error));
                        }
                        dismissProgress();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        Context context = getContext();
                        if (context == null) {
                            return;
                        }
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                        } else {
                            CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                        }
                        dismissProgress();
                    }
                });

    }

    /**
     * Shows the no-result layout only when the adapter holds no products after an append.
     */
    private void handleEmptyDataVisibility(boolean isEmpty) {
        flNoResultLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * The flag means an empty cart, so true hides the checkout button and false shows it.
     */
    private void handleCheckoutVisibility(boolean isEmpty) {
        btnCheckout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Takes the text exactly as typed; an empty field searches with an empty keyword.
     */
    private void performSearch() {
        mKeyword = etSearch.getText().toString();
        loadFirstPage();
    }

    /**
     * Called from the adapter's retry footer; currentPage was not advanced after the failure, so
     * the same page is requested again.
     */
    @Override
    public void retryPageLoad() {
        Log.e(TAG, "retryPageLoad: ");
        loadNextPage();
    }

    /**
     * The row position goes to the details screen and comes back in the result, so
     * onActivityResult can patch that row.
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ProductDetailsActivity.start(getContext(), mProductListAdapter.getProduct(position).getProductId(), position);
        // The request code must match the check in onActivityResult.
        startActivityForResult(intent, ProductDetailsActivity.REQUEST_PRODUCT_QTY_UPDATES);
    }

    /**
     * The quantity on screen changes only after the server call succeeds; this method only chooses
     * which call to make.
     */
    @Override
    public void onClickQuantity(int position, Constants.QuantityType quantityType) {
        Product product = mProductListAdapter.getProduct(position);
        int qty = product.getQty();
        int StockAvailability = product.getStockAvailability();
        switch (quantityType) {
            case INCREMENT:
                // An increment is refused once qty reaches the stock, so a product with 5 in stock
                // and 5 in the cart shows "Out of Stock".
                if (qty >= StockAvailability) {
                    CommonUtils.showToast(getContext(), "Out of Stock");
                    return;
                }
                qty = qty + 1;
                // Going from 0 to 1 creates a cart line; going from 2 to 3 updates the existing
                // line under the row's cart id.
                if (qty == 1) {
                    callAddToCartService(position, product.getProductId(), qty, product.getPrice());
                } else {
                    callUpdateCartService(position, product.getCartId(), qty, product.getProductId());
                }
                break;
            case DECREMENT:
                // Going from 1 to 0 removes the cart line, going from 3 to 2 updates it, and a
                // decrement at 0 does nothing.
                if (qty == 0) return;
                qty = qty - 1;
                if (qty == 0) {
                    callRemoveFromCartService(position, product.getCartId(), product.getProductId(), qty);
                } else {
                    callUpdateCartService(position, product.getCartId(), qty, product.getProductId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Applies a confirmed quantity to one row, refreshes the host badge and sets the checkout
     * button from the stored cart count.
     */
    private void updateQtyUI(int currentPos, int qty, int cartID) {
        mProductListAdapter.updateProductQty(currentPos, qty, cartID);
        mListener.updateCartCount();
        handleCheckoutVisibility(PreferenceUtils.getCartCount() == 0);
    }

    /**
     * A set cart-updated flag makes the whole list reload, and the flag is cleared right after so
     * that the next resume does not reload again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceUtils.isCartUpdated()) {
            loadFirstPage();
            PreferenceUtils.setIsCartUpdated(false);
        }
    }

    /**
     * Patches one row from the details screen's result; extras that are missing default to 0,
     * which means quantity 0, no cart id and the first row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (requestCode == ProductDetailsActivity.REQUEST_PRODUCT_QTY_UPDATES && resultCode == Activity.RESULT_OK) {
            int qty = data.getIntExtra(ProductDetailsActivity.KEY_PRODUCT_QTY, 0);
            int cartID = data.getIntExtra(ProductDetailsActivity.KEY_CART_ID, 0);
            int currentPos = data.getIntExtra(ProductDetailsActivity.ARG_CURRENT_POS, 0);
            // When the flag is set, onResume reloads the full list, which also covers this row, so
            // only the checkout button is refreshed here.
            if (!PreferenceUtils.isCartUpdated()) {
                mProductListAdapter.updateProductQty(currentPos, qty, cartID);
            }
            handleCheckoutVisibility(PreferenceUtils.getCartCount() == 0);
        }
    }

    /**
     * Only the checkout button uses this listener, and it hands navigation to the cart over to the
     * host activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnCheckout) {
            mListener.goToCart();
        }
    }
}
