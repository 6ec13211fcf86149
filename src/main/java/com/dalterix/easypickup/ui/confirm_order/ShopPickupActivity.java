package com.dalterix.easypickup.ui.confirm_order;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The order form for collection at the current store: only a name and a contact number are asked
 * for, and the store's name is sent as the location.
 */
public class ShopPickupActivity extends HomeDeliveryActivity {

    private static final int DELIVERY_MODE_SHOP_PICKUP = 2;

    public static Intent start(Context context, String grandTotal) {
        Intent intent = new Intent(context, ShopPickupActivity.class);
        intent.putExtra(ARG_GRAND_TOTAL, grandTotal);
        return intent;
    }

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.shop_pickup);
        findViewById(R.id.llAddress).setVisibility(View.GONE);
    }

    @Override
    protected int getDeliveryMode() {
        return DELIVERY_MODE_SHOP_PICKUP;
    }

    @Override
    protected List<EditText> getRequiredFields() {
        return Arrays.asList(etName, etContactNo);
    }

    @Override
    protected String getLocation() {
        return PreferenceUtils.getCurrentStore();
    }
}
