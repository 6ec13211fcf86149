/*
 * Robolectric tests for the product details screen, run against the backend that setUp resets and
 * signs a customer into. Each test opens ProductDetailsActivity, either from a tapped dashboard
 * row or from the start() intent for product 22, and waits until the title is filled. It then
 * clicks thumbnails, plus and minus, add-to-cart and place-order, and checks both the screen and
 * the backend's cart quantity. One test hands the details screen's result back to the dashboard to
 * see the row update. Another points the API client at an unreachable address to check that the
 * buttons send nothing after a failed load.
 */
package com.dalterix.easypickup.ui.product_details;

import static com.dalterix.easypickup.Backend.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.ui.cart.CartActivity;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;


@RunWith(RobolectricTestRunner.class)
public class ProductDetailsActivityTest {

    /**
     * ProductID of the item under test; the dashboard row at position 2 of store 1 is expected to
     * open this same product.
     */
    private static final int FLOOR_CLEANER = 22;
    /**
     * Customer id from setUp, used to read the backend's cart quantities.
     */
    private String customer;

    @Before
    public void setUp() {
        Backend.SERVER.reset();
        customer = Backend.signIn("9876543210");
    }

    @Test
    public void tappedRowShowsDetailsAndTheNewQuantityComesBack() {
        // Store 1 is chosen before the dashboard is built, so its rvStores list loads that store's
        // items.
        PreferenceUtils.setCurrentStore(1, "Green Basket Market");
        DashboardActivity list = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Waits until the list exists and has rows, since they load after setup() returns.
        Backend.waitFor(() -> list.findViewById(R.id.rvStores) != null
                && ((RecyclerView) list.findViewById(R.id.rvStores)).getAdapter().getItemCount() > 0);
        RecyclerView rv = list.findViewById(R.id.rvStores);
        row(rv, 2).performClick();
        // The intent the dashboard started for the tapped row is replayed into a new
        // ProductDetailsActivity; Robolectric records started activities but doesn't launch them.
        Intent open = shadowOf(list).getNextStartedActivity();
        ProductDetailsActivity d = load(Robolectric.buildActivity(ProductDetailsActivity.class, open).setup().get());
        assertEquals("Floor Cleaner 1L", text(d, R.id.tvProductTitle));
        assertEquals("₹150", text(d, R.id.tvPrice));
        assertEquals("₹175", text(d, R.id.tvStrikePrice));
        // ₹150 against ₹175 agrees with a 14% discount: (175 − 150) / 175 ≈ 14.3%, shown as a
        // whole number.
        assertEquals("14%", text(d, R.id.tvDiscount));
        // Two entries in the product image list.
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.rvProductImage)).getAdapter().getItemCount());
        View spec = row(d.findViewById(R.id.rvProductDetails), 1);
        // Row 1 of the specification list; title and content are joined with a space before
        // comparing.
        assertEquals("Use: Household cleaning", Backend.text(spec, R.id.tvTitle) + " " + Backend.text(spec, R.id.tvContent));

        d.findViewById(R.id.cvAddToCart).performClick();
        // Add-to-cart should make the quantity 1; waiting for tvQty ensures the update has
        // finished before the backend is checked.
        Backend.waitFor(() -> text(d, R.id.tvQty).equals("1"));
        assertEquals(1, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));
        // Hands the details screen's result intent to the dashboard as a RESULT_OK return; row 2
        // must then show quantity 1.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        assertEquals("1", Backend.text(row(rv, 2), R.id.tvQty));
    }

    @Test
    public void tappingAThumbnailSelectsItAlone() {
        ProductDetailsActivity d = open();
        RecyclerView images = d.findViewById(R.id.rvProductImage);
        row(images, 0).performClick();
        row(images, 1).performClick();
        // After tapping row 0 and then row 1, only the last tapped thumbnail has the teal stroke
        // and row 0 is back to the dark one.
        assertEquals(R.drawable.rect_curved_stroke_teal_bg, shadowOf(row(images, 1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.rect_curved_stroke_dark_bg, shadowOf(row(images, 0).getBackground()).getCreatedFromResId());
    }

    @Test
    public void placeOrderAddsFirstAndPlusStopsAtStock() {
        // With stock 2, the third unit is the first one refused.
        Backend.SERVER.setStock(FLOOR_CLEANER, 2);
        ProductDetailsActivity d = open();
        // Place order with nothing in the cart adds one unit first and then starts CartActivity.
        d.findViewById(R.id.btnPlaceOrder).performClick();
        // One-element array so the lambda can keep the intent it polled; getNextStartedActivity
        // removes it from the queue.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(d).getNextStartedActivity()) != null);
        assertEquals(CartActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(1, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));

        // From 1 the plus goes to 2, equal to stock; the next plus is refused with an "Out of
        // Stock" toast and the backend keeps 2.
        tap(d, R.id.flAdd, "2");
        d.findViewById(R.id.flAdd).performClick();
        assertEquals("Out of Stock", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));
        tap(d, R.id.flSub, "1");
        assertEquals(1, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));
        // Going down to 0 leaves the backend reporting no quantity for the product.
        tap(d, R.id.flSub, "0");
        assertEquals(0, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));
    }

    @Test
    public void afterAFailedLoadTheButtonsDoNothing() throws Exception {
        // ApiClient's private static retrofit field is read by reflection so it can be swapped for
        // this load and restored afterwards.
        Field client = ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        Object real = client.get(null);
        // Port 1 on the loopback address, so the initial product load is expected to fail to
        // connect.
        client.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build());
        Intent intent = ProductDetailsActivity.start(RuntimeEnvironment.getApplication(), FLOOR_CLEANER, 0);
        ProductDetailsActivity d = Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get();
        // The real client is restored right after setup(), so only the initial load used the bad
        // address; any request sent by a later click would reach the real backend and show in the
        // cart quantity.
        client.set(null, real);
        // The toast marks that the failed load has been handled.
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        for (int id : new int[]{R.id.flAdd, R.id.flSub, R.id.cvAddToCart, R.id.btnPlaceOrder}) {
            d.findViewById(id).performClick();
        }
        assertEquals(0, Backend.SERVER.cartQuantity(customer, FLOOR_CLEANER));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    /**
     * Opens product 22 through the screen's own start() intent and waits until it has loaded.
     */
    private static ProductDetailsActivity open() {
        Intent intent = ProductDetailsActivity.start(RuntimeEnvironment.getApplication(), FLOOR_CLEANER, 0);
        return load(Robolectric.buildActivity(ProductDetailsActivity.class, intent).setup().get());
    }

    private static ProductDetailsActivity load(ProductDetailsActivity d) {
        // A non-empty title marks that the product details reply has been applied.
        Backend.waitFor(() -> text(d, R.id.tvProductTitle).length() > 0);
        return d;
    }

    /**
     * Clicks a quantity button and waits for tvQty to show the expected value, so any backend
     * check that follows sees the finished update.
     */
    private static void tap(Activity d, int button, String qty) {
        d.findViewById(button).performClick();
        Backend.waitFor(() -> text(d, R.id.tvQty).equals(qty));
    }

    /**
     * Reads a view straight from the activity; Backend.text is used for views inside list rows.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

}
