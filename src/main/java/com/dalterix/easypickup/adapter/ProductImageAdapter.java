/*
 * Shows a product's images as a selectable strip. A tap reports the tapped image's URL to the
 * listener and then marks only that image as selected. The selected flag is stored on the Image
 * objects themselves, and on bind it decides whether a row gets the teal or the dark outlined
 * background.
 */
package com.dalterix.easypickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.pojo.Image;
import com.dalterix.easypickup.utils.CommonUtils;

import java.util.List;

public class ProductImageAdapter extends RecyclerView.Adapter<ProductImageAdapter.ViewHolder> {

    private List<Image> mDataSet;
    private Context mContext;
    private ProductImageAdapterIListener mListener;

    public ProductImageAdapter(List<Image> dataSet, Context context, ProductImageAdapterIListener listener) {
        this.mDataSet = dataSet;
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_product_image, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Image image = mDataSet.get(i);
        CommonUtils.loadProductImage(mContext, image.getImgUrl(), viewHolder.ivImage);

        // The background comes only from the image's selected flag, so a recycled row always
        // matches its current image.
        viewHolder.llImageContainer.setBackground(image.isSelected() ? mContext.getResources().getDrawable(R.drawable.rect_curved_stroke_teal_bg) : mContext.getResources().getDrawable(R.drawable.rect_curved_stroke_dark_bg));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView ivImage;
        private LinearLayout llImageContainer;

        ViewHolder(View itemView) {
            super(itemView);

            ivImage = itemView.findViewById(R.id.ivImage);
            llImageContainer = itemView.findViewById(R.id.llImageContainer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A tap while a layout is pending has no position yet and is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            // The listener gets the URL first and the selection moves after it. Both steps use the
            // same checked position.
            mListener.onChangeProductImage(mDataSet.get(position).getImgUrl());
            onSelectImage(position);
        }
    }

    /**
     * Every flag is cleared before one is set, so exactly one image is selected afterwards even if
     * several were marked before. For example, tapping index 2 while 0 was selected clears 0 and
     * marks 2. All rows are redrawn because the previously selected row could be anywhere.
     */
    private void onSelectImage(int position) {
        for (Image image : mDataSet) {
            image.setSelected(false);
        }

        mDataSet.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    public interface ProductImageAdapterIListener {
        void onChangeProductImage(String imgUrl);
    }

}
