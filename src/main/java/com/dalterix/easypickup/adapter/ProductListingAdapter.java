/*
 * Shows products in a paged RecyclerView list, with a loading row at the end while another page is
 * fetched. The loading row is a blank Product added to the list by addLoadingFooter, and the
 * isLoadingAdded flag makes getItemViewType treat the last position as that row, so the flag and
 * the placeholder must be added and removed together. showRetry switches that row between a
 * progress bar and an error message, and a tap on the error asks the PaginationAdapterCallback to
 * load again. Quantity taps go to the quantity listener when one is given, which reports back
 * through updateProductQty; otherwise the adapter changes the count itself.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.common_interfaces.OnItemClickListener;
import com.dalterix.easypickup.pojo.product.Product;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.Constants;
import com.dalterix.easypickup.utils.pagination.PaginationAdapterCallback;

import java.util.ArrayList;
import java.util.List;

public class ProductListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only these two types are produced; onCreateViewHolder treats any value other than
     * VIEW_TYPE_ITEM as the loading row.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 2;

    /**
     * While isLoadingAdded is true, the last entry is the blank placeholder Product and not a real
     * product.
     */
    private List<Product> mDataSet;
    private Context mContext;

    private OnItemClickListener mListener;

    private PaginationAdapterCallback mCallback;
    /**
     * Kept between calls, so a later showRetry with a null message shows the earlier text again.
     */
    private String errorMsg;
    private OnProductListingAdapterIListener mQuantityCallback;
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    /**
     * Pagination constructor: starts with an empty list and leaves mListener null, so row taps go
     * to mCallback.
     */
    public ProductListingAdapter(Context context, PaginationAdapterCallback callback, OnProductListingAdapterIListener mQuantityCallback) {
        this.mContext = context;
        this.mCallback = callback;
        this.mQuantityCallback = mQuantityCallback;
        mDataSet = new ArrayList<>();
    }

    public List<Product> getDataSet() {
        return mDataSet;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so a caller must trigger the
     * redraw itself.
     */
    public void setDataSet(List<Product> mDataSet) {
        this.mDataSet = mDataSet;
    }


    /**
     * List constructor: mCallback and mQuantityCallback stay null, so row taps reach mListener and
     * quantity taps change the count inside the adapter. The list is used as passed, and a null
     * list counts as zero rows.
     */
    public ProductListingAdapter(Context mContext, List<Product> mDataSet, OnItemClickListener mListener) {
        this.mContext = mContext;
        this.mDataSet = mDataSet;
        this.mListener = mListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position can be the loading row, and only while the flag is set. For
        // example, with four products plus the footer, size is 5, so position 4 is
        // VIEW_TYPE_LOADING and positions 0 to 3 are items.
        return (position == mDataSet.size() - 1 && isLoadingAdded) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDataSet == null ? 0 : mDataSet.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;

        switch (viewType) {
            case VIEW_TYPE_ITEM:
                view = inflater.inflate(R.layout.item_product_list, parent, false);
                viewHolder = new ViewHolder(view);
                break;

            default:
                view = inflater.inflate(R.layout.item_progress, parent, false);
                viewHolder = new LoadingVH(view);
                break;

        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_ITEM:
                ViewHolder viewHolder = (ViewHolder) holder;
                Product product = mDataSet.get(position);
                // The rupee sign is added in front of both the price and the struck-through
                // original price.
                CommonUtils.loadProductImage(mContext, product.getImageUrl(), viewHolder.ivProduct);
                viewHolder.tvProductName.setText(product.getProductName());
                viewHolder.tvDescription.setText(product.getDescription());

                viewHolder.tvPrice.setText("\u20B9" + product.getPrice());
                viewHolder.tvStrikePrice.setText(CommonUtils.getStrikethroughString("\u20B9" + product.getStrikePrice()));
                viewHolder.tvDiscount.setText(product.getDiscount() + "%");
                viewHolder.tvQty.setText(String.valueOf(product.getQty()));
                // A zero quantity hides the whole quantity block, and any other value shows it
                // with the count.
                viewHolder.llQtyContainer.setVisibility(product.getQty() != 0 ? View.VISIBLE : View.GONE);
                // The discount is a string parsed here, so a value that is not an integer throws
                // NumberFormatException during binding. INVISIBLE rather than GONE keeps the
                // block's space, so rows with and without a discount line up.
                viewHolder.llDiscountContainer.setVisibility(Integer.parseInt(product.getDiscount()) == 0 ? View.INVISIBLE : View.VISIBLE);
                break;
            case VIEW_TYPE_LOADING:
                LoadingVH loadingVH = (LoadingVH) holder;
                // In retry mode the spinner gives way to the clickable error layout, which falls
                // back to a generic string when no message was ever supplied.
                if (retryPageLoad) {
                    loadingVH.llErrorLayout.setVisibility(View.VISIBLE);
                    loadingVH.pbLoadMore.setVisibility(View.GONE);

                    loadingVH.tvLoadMoreErrorTxt.setText(
                            errorMsg != null ?
                                    errorMsg :
                                    mContext.getString(R.string.error_msg_unknown));

                } else {
                    loadingVH.llErrorLayout.setVisibility(View.GONE);
                    loadingVH.pbLoadMore.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Redraws only the last row, which is the footer when isLoadingAdded is true.
     */
    public void showRetry(boolean show, @Nullable String errorMsg) {
        retryPageLoad = show;
        notifyItemChanged(mDataSet.size() - 1);

        if (errorMsg != null) this.errorMsg = errorMsg;
    }

    public void addLoadingFooter() {
        // The flag is set before the insert so that, when the inserted row is bound,
        // getItemViewType already reports it as the loading row.
        isLoadingAdded = true;
        add(new Product());
    }

    /**
     * Expects the footer to be present. The last entry is removed whatever it holds, and on an
     * empty list get(-1) throws IndexOutOfBoundsException.
     */
    public void removeLoadingFooter() {
        isLoadingAdded = false;

        int position = mDataSet.size() - 1;
        Product result = mDataSet.get(position);

        if (result != null) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Appends at the end and notifies just that one inserted position.
     */
    public void add(Product product) {
        mDataSet.add(product);
        notifyItemInserted(mDataSet.size() - 1);
    }

    /**
     * Each product gets its own insert notification through add.
     */
    public void addAll(List<Product> products) {
        for (Product product : products) {
            add(product);
        }
    }

    /**
     * indexOf matches by equals and removes only the first match. A product not in the list is
     * ignored.
     */
    public void remove(Product product) {
        int position = mDataSet.indexOf(product);
        if (position > -1) {
            mDataSet.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * The flags are cleared first because the footer row, and with it any retry state, is removed
     * along with everything else. Rows are removed one at a time, each with its own notification.
     */
    public void clear() {
        isLoadingAdded = false;
        retryPageLoad = false;
        while (!isEmpty() && getItemCount() > 0) {
            remove(mDataSet.get(0));
        }
    }

    public boolean isEmpty() {
        return mDataSet == null || mDataSet.size() == 0;
    }


    /**
     * Used only when no quantity listener is set. There is no upper bound, and the whole list is
     * redrawn.
     */
    private void onAddQuantity(int position) {
        Product product = mDataSet.get(position);
        product.setQty(product.getQty() + 1);
        notifyDataSetChanged();
    }

    private void onSubQuantity(int position) {
        Product product = mDataSet.get(position);
        int qty = product.getQty();
        // Quantity never goes below zero. A tap at zero changes nothing and redraws nothing.
        if (qty == 0) return;
        qty--;
        product.setQty(qty);
        notifyDataSetChanged();
    }

    public Product getProduct(int position) {
        return mDataSet.get(position);
    }

    /**
     * The path by which the quantity listener reports its result: it stores both the new count and
     * the cart id, then redraws every row.
     */
    public void updateProductQty(int position, int qty, int cartId) {
        mDataSet.get(position).setQty(qty);
        mDataSet.get(position).setCartId(cartId);
        notifyDataSetChanged();
    }




    /**
     * Binds the footer row's progress bar and error views, and routes retry taps back to the
     * pagination callback.
     */
    protected class LoadingVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ProgressBar pbLoadMore;
        private ImageButton ibLoadMoreRetry;
        private TextView tvLoadMoreErrorTxt;
        private LinearLayout llErrorLayout;

        public LoadingVH(View itemView) {
            super(itemView);

            pbLoadMore = itemView.findViewById(R.id.pbLoadMore);
            ibLoadMoreRetry = itemView.findViewById(R.id.ibLoadMoreRetry);
            tvLoadMoreErrorTxt = itemView.findViewById(R.id.tvLoadMoreErrorTxt);
            llErrorLayout = itemView.findViewById(R.id.llErrorLayout);

            // Both the retry button and the whole error area start a retry.
            ibLoadMoreRetry.setOnClickListener(this);
            llErrorLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibLoadMoreRetry:
                case R.id.llErrorLayout:
                    // Retry mode is cleared first so the footer rebinds as a spinner before the
                    // page request starts.
                    showRetry(false, null);
                    mCallback.retryPageLoad();
                    break;
            }
        }
    }

    /**
     * Holds one product row's views. The add and subtract controls and the row itself all share
     * one click handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivProduct;
        private TextView tvProductName;
        private TextView tvDescription;
        private TextView tvPrice;
        private TextView tvStrikePrice;
        private TextView tvDiscount;
        private TextView tvQty;

        private LinearLayout llQtyContainer;
        private LinearLayout llDiscountContainer;

        private ViewHolder(View view) {
            super(view);
            ivProduct = view.findViewById(R.id.ivProduct);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvDescription = view.findViewById(R.id.tvDescription);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvStrikePrice = view.findViewById(R.id.tvStrikePrice);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            tvQty = view.findViewById(R.id.tvQty);

            llQtyContainer = view.findViewById(R.id.llQtyContainer);
            llDiscountContainer = view.findViewById(R.id.llDiscountContainer);

            view.findViewById(R.id.flAdd).setOnClickListener(this);
            view.findViewById(R.id.flSub).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is RecyclerView.NO_POSITION (-1) while a layout is pending; such a tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            // The add and subtract ids are matched first, so only taps elsewhere on the row reach
            // the default branch.
            switch (v.getId()) {
                case R.id.flAdd:
                    // With a quantity listener the adapter does not change the quantity here. The
                    // listener decides and reports back. Without one, the row counts by itself.
                    if (mQuantityCallback != null)
                        mQuantityCallback.onClickQuantity(position, Constants.QuantityType.INCREMENT);
                    else
                        onAddQuantity(position);
                    break;
                case R.id.flSub:
                    if (mQuantityCallback != null)
                        mQuantityCallback.onClickQuantity(position, Constants.QuantityType.DECREMENT);
                    else
                        onSubQuantity(position);
                    break;
                // A tap on the row itself goes to the pagination callback or, in a list built
                // with the item listener, to that listener.
                default:
                    if (mCallback != null) {
                        mCallback.onItemClick(v, position);
                    } else if (mListener != null) {
                        mListener.OnItemClick(v, position);
                    }
            }
        }
    }

    /**
     * Gets the tapped row position and whether to increase or decrease. The receiver is expected
     * to call updateProductQty with the result.
     */
    public interface OnProductListingAdapterIListener {
        void onClickQuantity(int position, Constants.QuantityType type);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
