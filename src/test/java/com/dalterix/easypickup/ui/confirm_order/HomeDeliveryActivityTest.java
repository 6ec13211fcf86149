/*
 * Robolectric tests of the order confirmation screens, home delivery and its subclass shop pickup.
 * Setup signs in, stores store 1 as current, adds 2 of product 1 to the server cart, and sets the
 * local cart count to 1. confirm builds a screen through its static start factory with a grand
 * total of "240.00", fills the chosen fields and clicks confirm. assertOrderPlaced then waits for
 * the success toast, checks that both carts are empty and which screens were started, and fetches
 * the newest order.
 */
package com.dalterix.easypickup.ui.confirm_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.pojo.myOrder.OrderList;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.ui.myorder.MyOrderActivity;
import com.dalterix.easypickup.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class HomeDeliveryActivityTest {

    /**
     * All six fields home delivery requires. emptyRequiredFieldSendsNothing fills all but the zip
     * code.
     */
    private static final int[] HOME_FIELDS = {R.id.etName, R.id.etContactNo, R.id.etAddress, R.id.etLandmark, R.id.etPlace, R.id.etZipcode};
    private String id;

    @Before
    public void setUp() throws Exception {
        Backend.SERVER.reset();
        id = Backend.signIn("9000000002");
        PreferenceUtils.setCurrentStore(1, "Green Basket Market");
        Backend.api().addToCart(id, 1, 2, "120.00").execute();
        // The local count starts at 1 so that the 0 checked after ordering proves the order
        // cleared it.
        PreferenceUtils.setCartCount(1);
    }

    /** Opens the screen with the cart's grand total, fills the given fields and confirms. */
    private Activity confirm(Class<? extends HomeDeliveryActivity> screen, int... fields) {
        Context context = RuntimeEnvironment.getApplication();
        // Each screen is opened through its own start factory. The "240.00" matches the 2 × 120 in
        // the seeded cart.
        Intent intent = screen == ShopPickupActivity.class ? ShopPickupActivity.start(context, "240.00")
                : HomeDeliveryActivity.start(context, "240.00");
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        for (int f : fields) {
            ((EditText) activity.findViewById(f)).setText("Anu 9876543210");
        }
        activity.findViewById(R.id.btnConfirmOrder).performClick();
        return activity;
    }

    /** The order went through: toast, cart emptied, My orders over the dashboard; returns the order. */
    private OrderList assertOrderPlaced(Activity activity) throws Exception {
        Backend.waitFor(() -> "Your order has been placed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Backend.SERVER.cartQuantity(id, 1));
        assertEquals(0, PreferenceUtils.getCartCount());
        // the latest first: My orders, started with the dashboard below it
        assertEquals(MyOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Intents come back newest first, so My orders is returned before the dashboard started
        // with it.
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // get(0) takes the first order in the list the server returns.
        return Backend.api().getMyOrders(id).execute().body().getOrderList().get(0);
    }

    @Test
    public void homeDeliveryPlacesTheOrder() throws Exception {
        OrderList order = assertOrderPlaced(confirm(HomeDeliveryActivity.class, HOME_FIELDS));
        assertEquals(1, order.getDeliveryMode());
        assertEquals("240.00", order.getTotalAmount());
    }

    @Test
    public void shopPickupAsksOnlyNameAndContact() throws Exception {
        Activity activity = confirm(ShopPickupActivity.class, R.id.etName, R.id.etContactNo);
        assertEquals(View.GONE, activity.findViewById(R.id.llAddress).getVisibility());
        assertEquals(2, assertOrderPlaced(activity).getDeliveryMode());
    }

    @Test
    public void emptyRequiredFieldSendsNothing() {
        Activity activity = confirm(HomeDeliveryActivity.class, R.id.etName, R.id.etContactNo, R.id.etAddress, R.id.etLandmark, R.id.etPlace);
        assertEquals(activity.getString(R.string.please_fill_required_fields), ShadowToast.getTextOfLatestToast());
        // No call is in flight right after the click, so the empty zip code stopped the request
        // before it was sent.
        assertEquals(0, ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount());
        assertEquals(2, Backend.SERVER.cartQuantity(id, 1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The screen stays open, so the user can fill in the missing field.
        assertFalse(activity.isFinishing());
    }
}
