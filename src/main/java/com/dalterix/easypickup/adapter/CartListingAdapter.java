/*
 * Shows cart rows in a RecyclerView and passes quantity and remove taps to a listener instead of
 * changing the data itself. The host applies the outcome through updateCartQty or remove. Both
 * change the shared list in place, redraw every row and then report the row count through
 * onUpdateCart. The three total getters sum per-item values over the current list and return them
 * as strings.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.pojo.cart.Cart;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.Constants;

import java.util.List;

public class CartListingAdapter extends RecyclerView.Adapter<CartListingAdapter.ViewHolder> {

    /**
     * The list is kept by reference, not copied, so remove and updateCartQty change the caller's
     * own list.
     */
    private List<Cart> mDataSet;
    private Context mContext;
    private OnCartListingAdapterIListener mListener;

    public CartListingAdapter(List<Cart> dataSet, Context context, OnCartListingAdapterIListener listener) {
        this.mDataSet = dataSet;
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cart, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        // The first row hides its separator, so a divider only appears between rows.
        viewHolder.vSeparator.setVisibility(i == 0 ? View.GONE : View.VISIBLE);

        Cart item = mDataSet.get(i);

        String imageUrl = item.getImageUrl();
        CommonUtils.loadProductImage(mContext, imageUrl, viewHolder.ivProduct);

        viewHolder.tvProductTitle.setText(item.getProductTitle());
        viewHolder.tvProductDescription.setText(item.getDescription());
        // The rupee sign is prefixed to the raw price string as given, with no formatting or
        // rounding.
        viewHolder.tvPrice.setText("₹" + item.getPrice());
        viewHolder.tvStrikePrice.setText(CommonUtils.getStrikethroughString("₹" + item.getStrikePrice()));
        viewHolder.tvQty.setText(String.valueOf(item.getQty()));

        // When price and strike price parse to the same number there is no markdown, so the struck
        // price is hidden. INVISIBLE keeps its space in the layout. For example "100" and "100.0"
        // both parse to 100.0 and hide it, while a string that is not a number makes parseDouble
        // throw during binding.
        viewHolder.tvStrikePrice.setVisibility(Double.parseDouble(item.getPrice()) == Double.parseDouble(item.getStrikePrice()) ? View.INVISIBLE : View.VISIBLE);
        // The label appears only when the requested quantity exceeds the stock. For example
        // quantity 3 with stock 2 shows it, and quantity 2 with stock 2 hides it.
        viewHolder.tvOutOfStock.setVisibility(item.getQty() > item.getStockAvailability() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvProductTitle;
        private TextView tvProductDescription;
        private TextView tvPrice;
        private TextView tvQty;
        private TextView tvStrikePrice;
        private View vSeparator;
        private ImageView ivProduct;
        private TextView tvOutOfStock;

        ViewHolder(View itemView) {
            super(itemView);

            tvProductTitle = itemView.findViewById(R.id.tvProductTitle);
            tvProductDescription = itemView.findViewById(R.id.tvProductDescription);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvStrikePrice = itemView.findViewById(R.id.tvStrikePrice);
            tvQty = itemView.findViewById(R.id.tvQty);
            vSeparator = itemView.findViewById(R.id.vSeparator);
            ivProduct = itemView.findViewById(R.id.ivProduct);
            tvOutOfStock = itemView.findViewById(R.id.tvOutOfStock);

            itemView.findViewById(R.id.flAdd).setOnClickListener(this);
            itemView.findViewById(R.id.flSub).setOnClickListener(this);
            itemView.findViewById(R.id.flRemove).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Reports only the position and the operation. The quantity itself is left unchanged
            // here. A tap while a layout is pending has no position yet and is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;

            switch (view.getId()) {
                case R.id.flAdd:
                    mListener.onClickQuantity(position, Constants.QuantityType.INCREMENT);
                    break;
                case R.id.flSub:
                    mListener.onClickQuantity(position, Constants.QuantityType.DECREMENT);
                    break;
                case R.id.flRemove:
                    // The cart id and product id travel with the position so the listener can
                    // identify the item. The row itself stays in the list until remove is called.
                    mListener.onClickRemove(position, getCart(position).getCartId(), getCart(position).getProductId());
                    break;
            }
        }
    }

    private void onIncrementQuantity(int position) {
        Cart item = mDataSet.get(position);
        item.setQty(item.getQty() + 1);
        notifyDataSetChanged();
    }

    private void onDecrementQuantity(int position) {
        Cart item = mDataSet.get(position);
        int qty = item.getQty();
        if (qty == 1) {
            return;
        }
        item.setQty(--qty);
        notifyDataSetChanged();
    }

    /**
     * onClickQuantity and onClickRemove report taps only. onUpdateCart receives the row count
     * after each list change made through remove or updateCartQty.
     */
    public interface OnCartListingAdapterIListener {
        void onClickQuantity(int position, Constants.QuantityType operation);

        void onClickRemove(int position, int cartId, int productId);

        void onUpdateCart(int quantity);
    }

    /**
     * The position must be in range or List.remove throws. Every row is redrawn because removal
     * shifts the positions of the later rows.
     */
    public void remove(int position) {
        mDataSet.remove(position);
        notifyDataSetChanged();
        mListener.onUpdateCart(getItemCount());
    }

    public Cart getCart(int position) {
        return mDataSet.get(position);
    }

    /**
     * Writes the quantity and cart id supplied by the host into the row, for example after an
     * INCREMENT request is handled. It then redraws and reports the row count, which this call
     * leaves unchanged.
     */
    public void updateCartQty(int position, int finalQty, int cartId) {
        mDataSet.get(position).setQty(finalQty);
        mDataSet.get(position).setCartId(cartId);
        notifyDataSetChanged();
        mListener.onUpdateCart(getItemCount());
    }

    /**
     * Adds up each item's getTotalDiscount. An empty cart yields "0.0", because String.valueOf on
     * a Double zero gives that text.
     */
    public String getTotalDiscount() {
        Double discount = 0D;

        for (Cart item : mDataSet) {
            discount += item.getTotalDiscount();
        }

        return String.valueOf(discount);
    }

    /**
     * Adds up getTotalActualPrice over all rows with no rounding. For example 150.0 and 49.5 give
     * "199.5".
     */
    public String getTotalAmount() {
        Double totalAmount = 0D;

        for (Cart item : mDataSet) {
            totalAmount += item.getTotalActualPrice();
        }

        return String.valueOf(totalAmount);
    }

    /**
     * Adds up getSubTotal over all rows in the same way, unrounded and in Double.toString form.
     */
    public String getTotalPayableAmount() {
        Double payableAmount = 0D;

        for (Cart item : mDataSet) {
            payableAmount += item.getSubTotal();
        }

        return String.valueOf(payableAmount);
    }
}
