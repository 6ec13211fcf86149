/*
 * Screen listing the signed-in customer's past orders. onCreate starts an asynchronous getMyOrders
 * request for the saved customer id. On an HTTP 200 with a body, each returned order is copied
 * field by field into a new list that backs a MyOrdersAdapter in the RecyclerView, and an empty
 * list reveals the no-result layout. The callback uses recyclerView and flNoResultLayout, so
 * initViews must have bound them before a response arrives; the back arrow just performs back
 * navigation.
 */
package com.dalterix.easypickup.ui.myorder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.MyOrdersAdapter;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.myOrder.OrderList;
import com.dalterix.easypickup.pojo.myOrder.ResponseMyOrder;
import com.dalterix.easypickup.ui.base.BaseActivity;
import com.dalterix.easypickup.utils.PreferenceUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    private FrameLayout flNoResultLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        doFetchMyOrders();
    }

    private void doFetchMyOrders() {
        // A new Retrofit service is created for each fetch and not kept.
        ApiInterface apiService = ApiClient
                .getClient()
                .create(ApiInterface.class);
        apiService.getMyOrders(PreferenceUtils.getCustomerID()).enqueue(new Callback<ResponseMyOrder>() {
            @Override
            public void onResponse(Call<ResponseMyOrder> call, Response<ResponseMyOrder> response) {
                // Only status 200 exactly with a non-null body is handled; any other status, like
                // a network failure below, is only logged and leaves the screen unchanged.
                if(response.body()!=null && response.code()== HttpURLConnection.HTTP_OK) {
                    ResponseMyOrder resp = response.body();
                    List<OrderList> list=new ArrayList<>();
                    // Copies seven fields of each order into a new OrderList, so getOrderList must
                    // be non-null. For example, three orders in the response give a three-item
                    // list, and zero orders give the empty layout.
                    for (int i =0;i<resp.getOrderList().size();i++){
                        OrderList order=new OrderList();
                        order.setDeliveryMode(resp.getOrderList().get(i).getDeliveryMode());
                        order.setOrderCode(resp.getOrderList().get(i).getOrderCode());
                        order.setOrderDate(resp.getOrderList().get(i).getOrderDate());
                        order.setStatus(resp.getOrderList().get(i).getStatus());
                        order.setTotalAmount(resp.getOrderList().get(i).getTotalAmount());
                        order.setStoreName(resp.getOrderList().get(i).getStoreName());
                        order.setOrderDetails(resp.getOrderList().get(i).getOrderDetails());
                        list.add(order);
                    }
                    // The layout manager and adapter are set only once data arrives, so the
                    // RecyclerView has no adapter until then.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(new MyOrdersAdapter(list,getApplicationContext()));

                    Log.e("onFailure", "onFailure: " + list.size());
                    // Only ever shows the empty layout; nothing here hides it again.
                    if (list.size() == 0) {
                        handleMyOrderEmptyUI();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseMyOrder> call, Throwable t) {
                Log.e("onFailure", "onFailure: "+t.getMessage());
            }
        });

    }

    @Override
    public void initViews() {
        flNoResultLayout=findViewById(R.id.flNoResultLayout);
        recyclerView=findViewById(R.id.recvmyorder);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back arrow behaves like the system Back button.
        if (view.getId()==R.id.ivBack) onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    private void handleMyOrderEmptyUI(){
        flNoResultLayout.setVisibility(View.VISIBLE);
    }
}
