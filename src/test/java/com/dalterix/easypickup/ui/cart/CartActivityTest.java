/*
 * Robolectric tests of the cart screen. Each test signs a fresh customer in, seeds that customer's
 * server cart through the API in openCart, and then opens the screen and waits for its adapter.
 * Rows come from Backend.row, which scrolls and waits for layout, and summary texts are read from
 * the whole window. Server quantities are checked with cartQuantity, and setStock lowers stock on
 * the server to reach the out-of-stock paths. Small lookups find the delivery sheet among the
 * fragments and the remove prompt among the dialogs shown.
 */
package com.dalterix.easypickup.ui.cart;

import static com.dalterix.easypickup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.ui.confirm_order.HomeDeliveryActivity;
import com.dalterix.easypickup.ui.confirm_order.ShopPickupActivity;
import com.dalterix.easypickup.ui.dialogs.ChooseDeliverySheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    /**
     * Toast text the screen shows when a stock check finds a shortage. Two tests use it.
     */
    private static final String OUT_OF_STOCK = "Some of the products are out of stock!";
    private String id;
    private CartActivity cart;

    @Before
    public void setUp() {
        Backend.SERVER.reset();
        // Signing in stores the customer id that the screen reads, and the same id keys every
        // server cart lookup.
        id = Backend.signIn("9000000001");
    }

    /** Puts product/quantity pairs in the server cart, then opens the cart screen. */
    private void openCart(int... productQty) throws Exception {
        // Arguments are read as product and quantity pairs, so openCart(1, 2, 7, 3) adds 2 of
        // product 1 and 3 of product 7. An odd count runs past the end of the array.
        for (int i = 0; i < productQty.length; i += 2) {
            Backend.api().addToCart(id, productQty[i], productQty[i + 1], "0").execute();
        }
        cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The adapter is set only when the cart reply arrives. Rows and totals are not there
        // before that.
        Backend.waitFor(() -> ((RecyclerView) cart.findViewById(R.id.rvCart)).getAdapter() != null);
    }

    private View row(int pos) {
        return Backend.row(cart.findViewById(R.id.rvCart), pos);
    }

    private String shown(int viewId) {
        // Searches from the decor view so the summary fields outside the list are found too.
        return text(cart.getWindow().getDecorView(), viewId);
    }

    private void click(int pos, int viewId) {
        row(pos).findViewById(viewId).performClick();
    }

    private static boolean httpIdle() {
        // Counts OkHttp calls in flight. Zero right after a click means no request was sent. The
        // cast relies on Retrofit's call factory being an OkHttpClient.
        return ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount() == 0;
    }

    private ChooseDeliverySheetDialog sheet() {
        for (Fragment f : cart.getSupportFragmentManager().getFragments()) {
            // Only a sheet whose view exists counts. That lets callers wait for a sheet to open
            // and, by getting null, for it to go away.
            if (f instanceof ChooseDeliverySheetDialog && f.getView() != null) return (ChooseDeliverySheetDialog) f;
        }
        return null;
    }

    /** Place order, then the given option of the delivery sheet; returns the screen it starts. */
    private Intent choose(int optionId) {
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        Backend.waitFor(() -> sheet() != null);
        sheet().getView().findViewById(optionId).performClick();
        // The option starts its screen directly on click, so the intent is there without waiting.
        return shadowOf(cart).getNextStartedActivity();
    }

    private MaterialDialog removeDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The remove prompt is found by its message text and by isShowing. This skips other
            // MaterialDialogs and prompts already dismissed in earlier removals.
            if (d.isShowing() && d instanceof MaterialDialog && ((MaterialDialog) d).getContentView().getText()
                    .toString().equals(cart.getString(R.string.cart_product_confirm_message))) return (MaterialDialog) d;
        }
        return null;
    }

    @Test
    public void listsRowsAndTotals() throws Exception {
        openCart(1, 2, 7, 3); // 2 x 120 (MRP 140) and 3 x 40 (MRP 50)
        assertEquals("Basmati Rice 1kg", text(row(0), R.id.tvProductTitle));
        assertEquals("2", text(row(0), R.id.tvQty));
        assertEquals("₹40.00", text(row(1), R.id.tvPrice));
        // The bag total counts cart lines (2), not units (5).
        assertEquals("Bag total (2 items)", shown(R.id.tvBagTotal));
        // 430 is the MRP total, 2 × 140 + 3 × 50. The payable 360 is 2 × 120 + 3 × 40, and the 70
        // difference shows as both discount and saving.
        assertEquals("₹430.00", shown(R.id.tvTotalAmount));
        assertEquals("-₹70.00", shown(R.id.tvTotalDiscount));
        assertEquals("₹360.00", shown(R.id.tvAmountPayable));
        assertEquals("₹70.00", shown(R.id.tvYouSaved));
        assertEquals("₹360.00", shown(R.id.tvGrandTotal));
    }

    @Test
    public void plusAndMinusUpdateTheServerLine() throws Exception {
        openCart(1, 2);
        click(0, R.id.flAdd);
        // The row changes only after the update reply, so the test waits for the new quantity
        // before reading the server and totals.
        Backend.waitFor(() -> text(row(0), R.id.tvQty).equals("3"));
        assertEquals(3, Backend.SERVER.cartQuantity(id, 1));
        // 3 × 120 = 360.
        assertEquals("₹360.00", shown(R.id.tvAmountPayable));
        click(0, R.id.flSub);
        Backend.waitFor(() -> text(row(0), R.id.tvQty).equals("2"));
        assertEquals(2, Backend.SERVER.cartQuantity(id, 1));
        // Still "1 item", since the cart holds one line even when its quantity is 2.
        assertEquals("Bag total (1 item)", shown(R.id.tvBagTotal));
    }

    @Test
    public void removeAsksThenRemovesAndLastRowShowsEmptyCart() throws Exception {
        openCart(1, 2, 7, 3);
        click(0, R.id.flRemove);
        assertNotNull(removeDialog());
        assertEquals(2, Backend.SERVER.cartQuantity(id, 1)); // nothing before it is confirmed
        removeDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The test waits on the server first, then on the list dropping to one row, because the
        // list reloads only after the removal is answered.
        Backend.waitFor(() -> Backend.SERVER.cartQuantity(id, 1) == 0);
        Backend.waitFor(() -> ((RecyclerView) cart.findViewById(R.id.rvCart)).getAdapter().getItemCount() == 1);
        assertEquals("Bananas 1 dozen", text(row(0), R.id.tvProductTitle));
        // The remaining line is 3 × 40 = 120.
        assertEquals("₹120.00", shown(R.id.tvAmountPayable));
        click(0, R.id.flRemove);
        removeDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Backend.waitFor(() -> cart.findViewById(R.id.llEmptyCartLayout).getVisibility() == View.VISIBLE);
        assertEquals(0, Backend.SERVER.cartQuantity(id, 7));
    }

    @Test
    public void stockLimitsOnPlusAndRefusedUpdate() throws Exception {
        openCart(5, 1, 1, 3); // product 5 has 1 in stock
        click(0, R.id.flAdd);
        // Cart quantity 1 already equals stock 1, so plus is refused locally. No request is in
        // flight and the server quantity stays 1.
        assertEquals("Out of Stock", ShadowToast.getTextOfLatestToast());
        assertTrue(httpIdle());
        assertEquals(1, Backend.SERVER.cartQuantity(id, 5));
        // Stock falls to 1 while 3 are in the cart: asking for 2 is refused and the row shows 1.
        Backend.SERVER.setStock(1, 1);
        click(1, R.id.flSub);
        Backend.waitFor(() -> text(row(1), R.id.tvQty).equals("1"));
        assertEquals("Out of stock!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placeOrderOffersBothDeliveryScreensWithTheGrandTotal() throws Exception {
        openCart(1, 2, 7, 3);
        Intent home = choose(R.id.cvHomeDelivery);
        assertEquals(HomeDeliveryActivity.class.getName(), home.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(HomeDeliveryActivity.class, home).setup().get();
        // The cart's grand total of 360 reaches the delivery screen through the intent.
        assertEquals("₹360.00", text(screen.getWindow().getDecorView(), R.id.tvGrandTotal));
        // The first sheet must be gone before place order is clicked again, or sheet() would
        // return the old one.
        Backend.waitFor(() -> sheet() == null);
        Intent pickup = choose(R.id.cvShopPickup);
        assertEquals(ShopPickupActivity.class.getName(), pickup.getComponent().getClassName());
    }

    @Test
    public void checkStockFailureReloadsTheCart() throws Exception {
        openCart(1, 3);
        // Stock 2 is below the cart's 3. The stock check at place order fails, the cart reloads
        // with the row marked out of stock, and no sheet opens.
        Backend.SERVER.setStock(1, 2);
        cart.findViewById(R.id.btnPlaceOrder).performClick();
        Backend.waitFor(() -> row(0).findViewById(R.id.tvOutOfStock).getVisibility() == View.VISIBLE);
        assertEquals(OUT_OF_STOCK, ShadowToast.getTextOfLatestToast());
        assertNull(sheet());
    }

    @Test
    public void stockShortAtOrderReturnsToTheReloadedCart() throws Exception {
        openCart(1, 3);
        Intent home = choose(R.id.cvHomeDelivery);
        HomeDeliveryActivity screen = Robolectric.buildActivity(HomeDeliveryActivity.class, home).setup().get();
        // Every home-delivery field is filled so that validation passes and the order request is
        // sent.
        for (int f : new int[]{R.id.etName, R.id.etContactNo, R.id.etAddress, R.id.etLandmark, R.id.etPlace, R.id.etZipcode}) {
            ((EditText) screen.findViewById(f)).setText("A1");
        }
        // Stock is lowered only after the sheet was passed, so the shortage shows up at confirm
        // time.
        Backend.SERVER.setStock(1, 2);
        screen.findViewById(R.id.btnConfirmOrder).performClick();
        Backend.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The two activities were built apart, so the cart gets the result by hand, and that makes
        // it reload.
        shadowOf(cart).receiveResult(home, Activity.RESULT_OK, null);
        Backend.waitFor(() -> row(0).findViewById(R.id.tvOutOfStock).getVisibility() == View.VISIBLE);
        assertEquals(OUT_OF_STOCK, ShadowToast.getTextOfLatestToast());
        // The failed order leaves the server cart unchanged at 3.
        assertEquals(3, Backend.SERVER.cartQuantity(id, 1));
    }
}
