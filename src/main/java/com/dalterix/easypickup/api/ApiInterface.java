/*
 * Declares the backend calls as Retrofit POST methods. Each method except getCategoryList sends
 * its arguments as form-encoded fields named by @Field, and each returns a Call that the caller
 * must execute or enqueue before any request is sent. Replies for login, profile updates, cart
 * edits, stock checks and orders come back as a raw Gson JsonObject, while list and detail
 * endpoints are parsed into typed response classes. The customer is always identified by a string
 * CustomerID, while product, store, category and cart identifiers travel as ints.
 */
package com.dalterix.easypickup.api;

import com.dalterix.easypickup.pojo.ResponseFetchProfile;
import com.dalterix.easypickup.pojo.cart.CartResp;
import com.dalterix.easypickup.pojo.category.CategoryResp;
import com.dalterix.easypickup.pojo.myOrder.ResponseMyOrder;
import com.dalterix.easypickup.pojo.product.ProductResp;
import com.dalterix.easypickup.pojo.product.details.ProductDetails;
import com.dalterix.easypickup.pojo.store.StoreResp;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit service definitions for the backend POST endpoints
 */
public interface ApiInterface {


    /**
     * Sends the customer ID with the entered code, and leaves the reply as a JsonObject for the
     * caller to inspect.
     */
    @FormUrlEncoded
    @POST("otp-verification")
    Call<JsonObject> otpVerification(@Field("CustomerID") String CustomerID,
                                     @Field("OTP") String OTP);

    /**
     * Registration needs only the mobile number, so any values in the reply must be read out of
     * the raw JsonObject.
     */
    @FormUrlEncoded
    @POST("customer-registration")
    Call<JsonObject> registration(@Field("MobileNumber") String MobileNumber);

    @FormUrlEncoded
    @POST("customer-profile")
    Call<ResponseFetchProfile> getProfile(@Field("CustomerID") String CustomerID);

    /**
     * The EmailID parameter is posted under the key Email, and Retrofit leaves out any field whose
     * argument is null.
     */
    @FormUrlEncoded
    @POST("update-customer-profile")
    Call<JsonObject> updateCustomerProfile(@Field("CustomerID") String CustomerID,
                                          @Field("CustomerName") String CustomerName,
                                          @Field("MobileNumber") String MobileNumber,
                                          @Field("Address") String Address,
                                          @Field("Place") String Place,
                                          @Field("Zipcode") String Zipcode,
                                          @Field("Email") String EmailID);

    @FormUrlEncoded
    @POST("get-app-version")
    Call<JsonObject> initialCheck(@Field("platform") String platform);

    @POST("category-list")
    Call<CategoryResp> getCategoryList();

    @FormUrlEncoded
    @POST("product-details")
    Call<ProductDetails> getProductDetails(@Field("CustomerID") String CustomerID,
                                           @Field("ProductID") int ProductID);

    /**
     * The coordinates are posted as strings, so their text format is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("store-list")
    Call<StoreResp> getStoreList(@Field("CustomerID") String CustomerID,
                                 @Field("Latitude") String Latitude,
                                 @Field("Longitude") String Longitude);

    /**
     * PageNumber pages through results that ProductResp.getTotalPages counts at ten per page.
     * StoreID and CategoryID are primitive ints, so they are always sent and can never be null.
     */
    @FormUrlEncoded
    @POST("product-list")
    Call<ProductResp> getProductList(@Field("CustomerID") String CustomerID,
                                     @Field("StoreID") int storeId,
                                     @Field("CategoryID") int CategoryId,
                                     @Field("Keyword") String Keyword,
                                     @Field("SortType") String SortType,
                                     @Field("PageNumber") int PageNumber);


    /**
     * Amount is posted as text alongside an int quantity.
     */
    @FormUrlEncoded
    @POST("cart-insertion")
    Call<JsonObject> addToCart(@Field("CustomerID") String CustomerID,
                               @Field("ProductID") int ProductID,
                               @Field("Quantity") int Quantity,
                               @Field("Amount") String Amount);

    @FormUrlEncoded
    @POST("remove-cart")
    Call<JsonObject> clearCart(@Field("CustomerID") String CustomerID);

    @FormUrlEncoded
    @POST("cart-list")
    Call<CartResp> getCartList(@Field("CustomerID") String CustomerID);

    @FormUrlEncoded
    @POST("remove-cart-product")
    Call<JsonObject> removeToCart(@Field("CustomerID") String CustomerID,
                                  @Field("CartID") int CartID,
                                  @Field("ProductID") int ProductID);

    /**
     * The field order differs from removeToCart, with CartID and Quantity first, so check argument
     * positions at each call site.
     */
    @FormUrlEncoded
    @POST("update-cart-quantity")
    Call<JsonObject> updateCart(@Field("CartID") int CartID,
                                @Field("Quantity") int Quantity,
                                @Field("ProductID") int ProductID,
                                @Field("CustomerID") String CustomerID);


    @FormUrlEncoded
    @POST("check-stock")
    Call<JsonObject> checkStockAvailability(@Field("CustomerID") String CustomerID);

    /**
     * TotalAmount is passed as a string, and PaymentMode and DeliveryMode are int codes posted
     * exactly as given.
     */
    @FormUrlEncoded
    @POST("insert-order")
    Call<JsonObject> confirmOrder(@Field("CustomerID") String CustomerID,
                                  @Field("CustomerName") String CustomerName,
                                  @Field("Location") String Location,
                                  @Field("Address") String Address,
                                  @Field("Landmark") String Landmark,
                                  @Field("ContactNumber") String ContactNumber,
                                  @Field("Zipcode") String Zipcode,
                                  @Field("TotalAmount") String Amount,
                                  @Field("PaymentMode") int PaymentMode,
                                  @Field("DeliveryMode") int DeliveryMode,
                                  @Field("Remarks") String Remarks);


    @FormUrlEncoded
    @POST("my-order-list")
    Call<ResponseMyOrder> getMyOrders(@Field("CustomerID") String CustomerID);

}
