/*
 * Shows stores in a RecyclerView, or a single empty-state row when there are none. addAll replaces
 * the whole list and redraws it. A tap on a store row is debounced and passed with its position to
 * the item listener, which can use getStore or getStoreId to look up the tapped entry.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.common_interfaces.OnItemClickListener;
import com.dalterix.easypickup.pojo.store.Stores;
import com.dalterix.easypickup.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every position gets the same type: all are store rows, or the single row is the empty state.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_EMPTY = 0;

    private Context mContext;
    private List<Stores> mDataSet;
    private OnItemClickListener mListener;

    public StoreListingAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.mDataSet = new ArrayList<>();
        this.mListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return !isEmpty() ? VIEW_TYPE_ITEM : VIEW_TYPE_EMPTY;
    }

    @Override
    public int getItemCount() {
        // An empty or null list still reports one row for the empty-state layout. For example, 0
        // stores gives a count of 1, and 3 stores gives 3.
        return isEmpty() ? 1 : mDataSet.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.item_store_list, parent, false);
                viewHolder = new ViewHolder(view);
                break;
            // Any type other than VIEW_TYPE_ITEM gets the empty-store layout, which has no bound
            // data.
            default:
                view = inflater.inflate(R.layout.item_empty_store, parent, false);
                viewHolder = new EmptyViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Stores store = mDataSet.get(position);
            CommonUtils.loadStoreImage(mContext, store.getImageUrl(), viewHolder.ivStore);

            viewHolder.tvStoreName.setText(store.getStoreName());
            // TextUtils.isEmpty treats null and "" alike, so a store with no contact number hides
            // that field entirely.
            viewHolder.tvContactNo.setVisibility(TextUtils.isEmpty(store.getContactNo()) ? View.GONE : View.VISIBLE);
            viewHolder.tvContactNo.setText(store.getContactNo());
            viewHolder.tvDistance.setText(store.getDistance());
        }
    }

    private boolean isEmpty() {
        return (mDataSet == null || mDataSet.size() == 0);
    }

    /**
     * Replaces the list instead of appending to it, and keeps the caller's list object itself.
     * Passing null or an empty list shows the empty-state row.
     */
    public void addAll(List<Stores> storesList) {
        this.mDataSet = storesList;
        notifyDataSetChanged();
    }

    /**
     * The position must be a real store row. While the list is empty, position 0 is the
     * placeholder and mDataSet.get(0) throws.
     */
    public int getStoreId(int position) {
        return mDataSet.get(position).getStoreId();
    }

    public Stores getStore(int position) {
        return mDataSet.get(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Stored per holder, so the one-second window applies to the view being tapped; a recycled
         * holder carries its time over to a different store.
         */
        private long lastClickTime = 0;

        private TextView tvStoreName;
        private ImageView ivStore;
        private TextView tvContactNo;
        private TextView tvDistance;

        public ViewHolder(View itemView) {
            super(itemView);

            ivStore = itemView.findViewById(R.id.ivStore);
            tvStoreName = itemView.findViewById(R.id.tvStoreName);
            tvContactNo = itemView.findViewById(R.id.tvContactNo);
            tvDistance = itemView.findViewById(R.id.tvDistance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignore clicks within a second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            // The time is recorded before the position check, so even a tap that is then dropped
            // starts a new one-second window.
            lastClickTime = SystemClock.elapsedRealtime();

            // The position is RecyclerView.NO_POSITION (-1) while a layout is pending; such a tap
            // is dropped.
            if (mListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                mListener.OnItemClick(v, getAdapterPosition());
            }
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
