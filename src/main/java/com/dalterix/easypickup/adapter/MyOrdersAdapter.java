/*
 * Lists orders as expandable rows, each showing code, status, delivery mode, date, store and
 * rounded total, with a nested list of the order's items drawn by MyOrdersListAdapter. On bind,
 * the status string is turned into a numeric code that picks the indicator drawable and the status
 * text color. The delivery mode sets its own label and also changes the status text shown for
 * dispatched shop-pickup orders. Each holder sets up its nested RecyclerView's layout manager and
 * its expansion listener once, while the nested adapter is replaced on every bind.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.pojo.myOrder.OrderDetail;
import com.dalterix.easypickup.pojo.myOrder.OrderList;
import com.dalterix.easypickup.utils.CommonUtils;
import com.github.florent37.expansionpanel.ExpansionLayout;
import com.github.florent37.expansionpanel.viewgroup.ExpansionLayoutCollection;

import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.ViewHolder> {

    /**
     * One collection per adapter, shared by the expansion layouts of all bound rows.
     */
    private final ExpansionLayoutCollection expansionsCollection = new ExpansionLayoutCollection();

    private List<OrderList> mDataSet;
    private Context mContext;

    public MyOrdersAdapter(List<OrderList> dataSet, Context context) {
        this.mDataSet = dataSet;
        this.mContext = context;
        // dataSet must be non-null here, since size() is called on it right away.
        Log.e("MyOrdersAdapter", "MyOrdersAdapter: " + dataSet.size());

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_myorder, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The holder's ExpansionLayout is added to the shared collection each time the holder is
        // bound.
        expansionsCollection.add(viewHolder.getExpansionLayout());

        OrderList item = mDataSet.get(i);

        viewHolder.textViewOrdercode.setText(item.getOrderCode());
        viewHolder.textViewOrderStatus.setText(item.getStatus());

        // Mode 2 is labelled shop pickup. Every other value, including unknown ones, is labelled
        // home delivery.
        if (item.getDeliveryMode() == 2) {
            viewHolder.tvDeliveryMode.setText("Shop Pickup");
            viewHolder.tvDeliveryMode.setTextColor(mContext.getResources().getColor(R.color.colorShopPickup));
        } else {
            viewHolder.tvDeliveryMode.setText("Home Delivery");
            viewHolder.tvDeliveryMode.setTextColor(mContext.getResources().getColor(R.color.colorHomeDelivery));

        }

        // Matching is exact and case-sensitive, and a null status makes the String switch throw
        // NullPointerException. "Processed" maps to 5 and an unknown text such as "Returned" maps
        // to -1. Neither has a case below, so both get the processed drawable and color from the
        // default branch.
        String status = item.getStatus();
        int statusCode;
        switch (status) {
            case "Ordered":
                statusCode = 3;
                break;
            case "Cancelled":
                statusCode = 0;
                break;
            case "Dispatched":
                statusCode = 2;
                break;
            case "Processed":
                statusCode = 5;
                break;
            case "Delivered":
                statusCode = 1;
                break;
            default:
                statusCode = -1;
                break;
        }

        switch (statusCode) {
            case 0:
                viewHolder.ivOrderStatusIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_order_status_cancelled));
                viewHolder.textViewOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorStatusCancelled));
                break;
            case 1:
                viewHolder.ivOrderStatusIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_order_status_delivered));
                viewHolder.textViewOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorStatusDelivered));
                break;
            case 2:
                // For shop pickup, a dispatched order replaces the status text set above with
                // "Ready for pickup" and keeps the dispatched color.
                if (item.getDeliveryMode() == 2) {
                    viewHolder.textViewOrderStatus.setText("Ready for pickup");
                }
                viewHolder.ivOrderStatusIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_order_status_dispatched));
                viewHolder.textViewOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorStatusDispatched));
                break;
            case 3:
                viewHolder.ivOrderStatusIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_order_status_ordered));
                viewHolder.textViewOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorStatusOrdered));
                break;
            default:
                viewHolder.ivOrderStatusIndicator.setImageDrawable(mContext.getResources().getDrawable(R.drawable.bg_order_status_processed));
                viewHolder.textViewOrderStatus.setTextColor(mContext.getResources().getColor(R.color.colorStatusProcessed));
                break;
        }

        viewHolder.textVieworderedDate.setText(item.getOrderDate());
        viewHolder.textViewStorename.setText(item.getStoreName());
        // The total is rounded by getRoundOffValue before the rupee sign is added.
        viewHolder.textViewTotalAmt.setText("₹" + CommonUtils.getRoundOffValue(item.getTotalAmount()));

        List<OrderDetail> orderDetails = item.getOrderDetails();
        // A new nested adapter is made on each bind, so a recycled holder shows the items of the
        // order it is now bound to.
        viewHolder.recyclerView.setAdapter(new MyOrdersListAdapter(orderDetails, mContext));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ExpansionLayout expansionLayout;
        TextView textViewOrdercode;
        TextView textViewOrderStatus;
        TextView textVieworderedDate;
        TextView textViewTotalAmt;
        TextView textViewStorename;
        TextView tvDeliveryMode;
        RecyclerView recyclerView;
        private ImageView ivheader;
        private ImageView ivOrderStatusIndicator;
        private LinearLayout llImageContainer;

        ViewHolder(final View view) {
            super(view);

            expansionLayout = view.findViewById(R.id.expansionLayout);
            ivheader = view.findViewById(R.id.headerIndicator);
            textViewOrdercode = view.findViewById(R.id.tv_ordercode);
            textViewStorename = view.findViewById(R.id.tv_storename);
            textViewOrderStatus = view.findViewById(R.id.tv_orderstatus);
            textVieworderedDate = view.findViewById(R.id.tv_orderdate);
            textViewTotalAmt = view.findViewById(R.id.tv_order_total);
            ivOrderStatusIndicator = view.findViewById(R.id.ivOrderStatusIndicator);
            tvDeliveryMode = view.findViewById(R.id.tvDeliveryMode);

            // Added once per holder, so the listener follows whichever order the holder is bound
            // to. The indicator gets the grey circle when expanded and the plain circle when
            // collapsed.
            expansionLayout.addListener(new ExpansionLayout.Listener() {
                @Override
                public void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded) {
                    if (expanded) {
                        ivheader.setBackground(mContext.getResources().getDrawable(R.drawable.circlebggrey));
                    } else {
                        ivheader.setBackground(mContext.getResources().getDrawable(R.drawable.circlebg));
                    }
                }
            });
            recyclerView = view.findViewById(R.id.recvorderlist);
            // A RecyclerView needs a layout manager to lay out anything. It is set once here, and
            // each adapter swapped in during binding reuses it.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        }

        public ExpansionLayout getExpansionLayout() {
            return expansionLayout;
        }
    }

}
