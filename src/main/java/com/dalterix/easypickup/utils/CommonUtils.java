package com.dalterix.easypickup.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalterix.easypickup.R;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CommonUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * isFirstScreen is true for an activity's first screen; any later screen goes on the back
     * stack, so Back returns to the one before it.
     */
    public static void replaceFragment(int containerId, FragmentManager fragmentManager, Fragment fragment,
                                       String tag, boolean isFirstScreen) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (!isFirstScreen) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * Ten digits and nothing else.
     */
    public static boolean isValidMobile(String mobileNo) {
        return mobileNo != null && mobileNo.matches("[0-9]{10}");
    }

    /**
     * Rounds an amount to two decimals, half up. The text is plain digits whatever the default
     * locale, so Double.valueOf reads it back.
     */
    public static String getRoundOffValue(String amount) {
        return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static int getTotalPagesFromTotalResult(int totalResult, int resultPerPage) {
        return (totalResult + resultPerPage - 1) / resultPerPage;
    }

    public static SpannableString getStrikethroughString(String text) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static void loadProductImage(Context context, String imageUrl, ImageView imageView) {
        loadImage(context, imageUrl, imageView);
    }

    public static void loadStoreImage(Context context, String imageUrl, ImageView imageView) {
        loadImage(context, imageUrl, imageView);
    }

    private static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // Picasso refuses an empty path; null shows the placeholder.
        Picasso.with(context)
                .load(TextUtils.isEmpty(imageUrl) ? null : imageUrl)
                .placeholder(R.drawable.img_placeholder)
                .into(imageView);
    }
}
