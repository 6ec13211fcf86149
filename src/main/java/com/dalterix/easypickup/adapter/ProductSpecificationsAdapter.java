package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.pojo.ProductSpecifications;

import java.util.List;

/*
 *
 * Product Specifications Adapter Class : this Class is used to display the specifications of a product
 * as title/content rows, or an empty item when there are none
 * */
public class ProductSpecificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductSpecifications> mDataSet;

    private static final int VIEW_TYPE_EMPTY = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private Context mContext;

    /**
     * ViewHolder is our local implementation of the RecyclerView.ViewHolder class.
     * the viewHolder hold/instance the Views , that we want to use in the individual items in out RecyclerView
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvContent;

        ViewHolder(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }

    public ProductSpecificationsAdapter(List<ProductSpecifications> mDataSet, Context mContext) {
        this.mDataSet = mDataSet;
        this.mContext = mContext;
    }

    @Override
    public int getItemViewType(int position) {
        // With no data, the single row is the empty view. Otherwise every row is a specification.
        return !isEmpty() ? VIEW_TYPE_ITEM : VIEW_TYPE_EMPTY;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still gives one row, so the empty layout appears instead of a blank
        // list.
        return isEmpty() ? 1 : mDataSet.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /*
         * onCreateViewHolder method is used to create xml layout for every single item and bind with adapter.
         * Here we inflate the specification row layout for items, or the empty layout when there is no data
         *
         */

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.item_product_sepecifications, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            // Covers VIEW_TYPE_EMPTY.
            default:
                view = inflater.inflate(R.layout.item_empty, parent, false);
                viewHolder = new EmptyViewHolder(view);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The empty row has nothing to bind. This check also prevents get(0) on an empty list.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ViewHolder viewHolder = (ViewHolder) holder;

            ProductSpecifications specifications = mDataSet.get(position);
            // The title is formatted through the x_column string resource, which takes the title
            // as its argument.
            viewHolder.tvTitle.setText(mContext.getString(R.string.x_column, specifications.getTitle()));
            viewHolder.tvContent.setText(specifications.getContent());
        }
    }

    private boolean isEmpty() {
        return (mDataSet == null || mDataSet.size() == 0);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
