/*
 * Shows the products of one order inside an expanded order row: title, quantity, description, unit
 * amount, line total and product image. It only reads the list it was given and has no click
 * handling. Each row is filled directly from the OrderDetail at that position.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.pojo.myOrder.OrderDetail;
import com.dalterix.easypickup.utils.CommonUtils;
import com.github.florent37.expansionpanel.ExpansionLayout;

import java.util.List;

public class MyOrdersListAdapter extends RecyclerView.Adapter<MyOrdersListAdapter.ViewHolder> {


    private List<OrderDetail> mDataSet;
    private Context mContext;

    public MyOrdersListAdapter(List<OrderDetail> dataSet, Context context) {
        this.mDataSet = dataSet;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row_ordered_pdcts, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        OrderDetail orderItem = mDataSet.get(i);

        viewHolder.textViewTitle.setText(orderItem.getTitle());
        // Concatenating with "" turns the quantity into text. Passing an int straight to setText
        // would be taken as a string resource id.
        viewHolder.textViewQuantity.setText("" + orderItem.getQuantity());
        viewHolder.textViewProductDescription.setText(orderItem.getDescription());
        // The unit amount and the line total are each rounded through getRoundOffValue before the
        // rupee sign is prefixed.
        viewHolder.textViewUnitPrice.setText("₹" + CommonUtils.getRoundOffValue(orderItem.getAmount()));
        viewHolder.textViewTotal.setText("₹" + CommonUtils.getRoundOffValue(orderItem.getTotalAmount()));

        String imgUrl = orderItem.getProductImage();
        // The image URL is handed to the shared loader together with this row's ImageView.
        CommonUtils.loadProductImage(mContext, imgUrl, viewHolder.ivProduct);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        TextView textViewUnitPrice;
        TextView textViewQuantity;
        TextView textViewTotal;
        TextView textViewProductDescription;
        RecyclerView recyclerView;
        ExpansionLayout expansionLayout;
        private ImageView ivProduct;
        private LinearLayout llImageContainer;

        ViewHolder(View view) {
            super(view);

            textViewTitle = view.findViewById(R.id.tvProductTitle);
            textViewUnitPrice = view.findViewById(R.id.tvUnitPrice);
            textViewQuantity = view.findViewById(R.id.tvquantity);
            textViewTotal = view.findViewById(R.id.tvTotal);
            textViewProductDescription = view.findViewById(R.id.tvProductDescription);
            expansionLayout = view.findViewById(R.id.expansionLayout);
            ivProduct = view.findViewById(R.id.ivProduct);
        }
    }
}
