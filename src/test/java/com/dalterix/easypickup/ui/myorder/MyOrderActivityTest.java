/*
 * Robolectric tests for the order history screen. Each test resets the backend and signs a
 * customer in, places orders through the API and, for some, forces a status on the backend. Only
 * then does it build MyOrderActivity, so the screen's first fetch already sees those orders. The
 * assertions read rows by position and check order code, store, date, total, status text and
 * colour, and delivery mode. They also check the item list that expanding a row reveals, and the
 * empty-state layout when the customer has no orders.
 */
package com.dalterix.easypickup.ui.myorder;

import static com.dalterix.easypickup.Backend.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.github.florent37.expansionpanel.ExpansionLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    /**
     * Customer id from signIn in setUp; every API call in order() is made as this customer.
     */
    private String id;
    /**
     * Set by open(); row and assertStatus read from it, so they only work after open() has run.
     */
    private MyOrderActivity activity;

    @Before
    public void setUp() {
        // Runs before each test so every test starts from the backend's reset state; the sign-in
        // must come after it.
        Backend.SERVER.reset();
        id = Backend.signIn("9000000003");
    }

    /** Orders 2 of a product for the given delivery mode and returns the order code. */
    private String order(int productId, int deliveryMode) throws Exception {
        // Quantity is fixed at 2: with product 1 at ₹120.00 a unit, this gives the ₹240.00 total
        // and the quantity 2 checked in the first test.
        Backend.api().addToCart(id, productId, 2, "0").execute();
        // Confirms the cart as an order with fixed address fields and the given delivery mode; the
        // reply's OrderCode is the value rows show in tv_ordercode.
        return Backend.api().confirmOrder(id, "Anu", "Kochi", "Street 1", "Park", "9876543210", "682001",
                "0", 1, deliveryMode, "").execute().body().get("OrderCode").getAsString();
    }

    private void open() {
        activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Waits for the list's adapter instead of a fixed time, because the orders arrive after
        // setup() returns.
        Backend.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recvmyorder)).getAdapter() != null);
    }

    private View row(int pos) {
        return Backend.row(activity.findViewById(R.id.recvmyorder), pos);
    }

    private void assertStatus(View row, String text, int colorId) {
        assertEquals(text, text(row, R.id.tv_orderstatus));
        assertEquals(activity.getColor(colorId), ((TextView) row.findViewById(R.id.tv_orderstatus)).getCurrentTextColor());
    }

    @Test
    public void rowsShowOrdersAndExpandToTheirItems() throws Exception {
        // Home delivery (mode 1) is placed first and shop pickup (mode 2) second, so the pickup
        // order is the newer one and sits at row 0.
        String home = order(1, 1);
        String pickup = order(7, 2);
        // Marked Dispatched before the screen opens; for a shop pickup the row reads "Ready for
        // pickup" in the dispatched colour, while a dispatched home delivery keeps the text
        // "Dispatched" (see eachStatusHasItsColour).
        Backend.SERVER.setOrderStatus(pickup, "Dispatched");
        open();
        View newest = row(0);
        assertEquals(pickup, text(newest, R.id.tv_ordercode));
        assertStatus(newest, "Ready for pickup", R.color.colorStatusDispatched);
        assertEquals("Shop Pickup", text(newest, R.id.tvDeliveryMode));
        View first = row(1);
        assertEquals(home, text(first, R.id.tv_ordercode));
        assertEquals("Green Basket Market", text(first, R.id.tv_storename));
        // Today's date in dd MMM yyyy with US-locale month abbreviations.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)), text(first, R.id.tv_orderdate));
        // 2 × ₹120.00 = ₹240.00, shown with two decimals.
        assertEquals("₹240.00", text(first, R.id.tv_order_total));
        assertStatus(first, "Ordered", R.color.colorStatusOrdered);
        assertEquals("Home Delivery", text(first, R.id.tvDeliveryMode));

        ExpansionLayout expansion = first.findViewById(R.id.expansionLayout);
        // The item list starts hidden; clicking the panel's first child, its header, shows it.
        assertEquals(View.GONE, expansion.findViewById(R.id.recvorderlist).getVisibility());
        expansion.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, expansion.findViewById(R.id.recvorderlist).getVisibility());
        // Row 1 is looked up again after the click, and the first child of its nested item list is
        // read.
        View item = ((ViewGroup) row(1).findViewById(R.id.recvorderlist)).getChildAt(0);
        assertEquals("Basmati Rice 1kg", text(item, R.id.tvProductTitle));
        assertEquals("2", text(item, R.id.tvquantity));
        assertEquals("₹120.00", text(item, R.id.tvUnitPrice));
        assertEquals("₹240.00", text(item, R.id.tvTotal));
    }

    @Test
    public void eachStatusHasItsColour() throws Exception {
        String[] statuses = {"Ordered", "Cancelled", "Dispatched", "Processed", "Delivered"};
        // Parallel arrays: statuses[i] must be shown in colours[i].
        int[] colours = {R.color.colorStatusOrdered, R.color.colorStatusCancelled, R.color.colorStatusDispatched,
                R.color.colorStatusProcessed, R.color.colorStatusDelivered};
        for (String status : statuses) {
            // Each status goes on a new home-delivery order of product 1, so five orders are
            // placed in array order.
            Backend.SERVER.setOrderStatus(order(1, 1), status);
        }
        open();
        // statuses[i] belongs to the (i+1)th order placed, which lands at row length-1-i:
        // "Ordered" at row 4, "Delivered" at row 0.
        for (int i = 0; i < statuses.length; i++) {
            // newest first; a dispatched home delivery keeps its status text
            assertStatus(row(statuses.length - 1 - i), statuses[i], colours[i]);
        }
    }

    @Test
    public void noOrdersShowsTheNoResultLayout() {
        open();
        // Nothing is ordered after setUp, so this waits for the empty-state layout to become
        // visible.
        Backend.waitFor(() -> activity.findViewById(R.id.flNoResultLayout).getVisibility() == View.VISIBLE);
    }
}
