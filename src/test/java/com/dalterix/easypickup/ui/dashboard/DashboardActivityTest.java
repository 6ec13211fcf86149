/*
 * Robolectric tests of the dashboard: store choice, paged product list, filters, cart quantities,
 * drawer and logout. Each test resets the server and signs a customer in. Most tests then open the
 * dashboard with store 1 already chosen and wait through products() for the first page of rows.
 * row() idles the main looper before Backend.row scrolls and waits for a holder, and scrolling to
 * the last row is how the tests ask for the next page. failNextPage swaps the fragment's API
 * service for one that cannot connect, so one page request fails, and then puts the real service
 * back.
 */
package com.dalterix.easypickup.ui.dashboard;

import static com.dalterix.easypickup.Backend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.adapter.ProductListingAdapter;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.pojo.product.Product;
import com.dalterix.easypickup.ui.auth.AuthActivity;
import com.dalterix.easypickup.ui.cart.CartActivity;
import com.dalterix.easypickup.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private String customer;

    @Before
    public void setUp() {
        Backend.SERVER.reset();
        // The signed-in customer id also keys the server cart lookups.
        customer = Backend.signIn("9876543210");
    }

    @Test
    public void choosingANearbyStoreShowsItsProductsAndName() {
        // Sets the device position, enables GPS with that last known location, and grants fine
        // location. The dashboard can then list nearby stores without a prompt.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(9.9312);
        here.setLongitude(76.2673);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DashboardActivity a = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView stores = a.findViewById(R.id.rvStoreList);
        // The store list fills only after the reply, so the test waits for all three rows.
        Backend.waitFor(() -> stores.getAdapter().getItemCount() == 3);
        assertEquals("Corner Home Store 0.0 km", store(stores, 0));
        assertEquals("Green Basket Market 6.6 km", store(stores, 1));

        // The row ignores taps within a second of the last, counted from boot on a fresh clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row(stores, 1).performClick();
        // Choosing a store replaces the store list with the product list, which products() waits
        // for.
        RecyclerView products = products(a);
        assertEquals(1, PreferenceUtils.getCurrentStoreID());
        assertEquals("Green Basket Market", PreferenceUtils.getCurrentStore());
        assertEquals(View.GONE, stores.getVisibility());
        assertEquals("Bath Soap 4 pack", text(row(products, 0), R.id.tvProductName));
        // The drawer header now shows the chosen store's name.
        assertEquals("Green Basket Market", text(a.findViewById(R.id.flDrawer), R.id.tvStoreName));
    }

    @Test
    public void productsLoadTenAPageAndTheNextOnScroll() {
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        // The first page holds 10 products. Two scrolls bring 20 and then 24.
        assertEquals(10, names(rv).size());
        scrollToEnd(rv);
        Backend.waitFor(() -> names(rv).size() == 20);
        scrollToEnd(rv);
        Backend.waitFor(() -> names(rv).size() == 24);
        assertEquals("Basmati Rice 1kg", names(rv).get(23));
        // The adapter count equals the 24 named products, so no footer row is left after the last
        // page.
        assertEquals(24, rv.getAdapter().getItemCount());
    }

    @Test
    public void failedPageShowsRetryThatLoadsTheSamePage() throws Exception {
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        failNextPage(a, rv);
        // Row 10 is the footer after the first ten products, and it shows the unknown-error text.
        assertEquals(a.getString(R.string.error_msg_unknown), text(row(rv, 10), R.id.tvLoadMoreErrorTxt));

        // Retry asks for the same page again. Its first product lands at position 10.
        row(rv, 10).findViewById(R.id.ibLoadMoreRetry).performClick();
        Backend.waitFor(() -> names(rv).size() == 20);
        assertEquals("Curd 400g", names(rv).get(10));
    }

    @Test
    public void aSearchAfterAFailedPageStillPages() throws Exception {
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        failNextPage(a, rv);
        // An empty search reloads from the first page. The footer at row 10 then shows progress
        // instead of the error, so paging works again.
        search(a, "");
        Backend.waitFor(() -> row(rv, 10).findViewById(R.id.pbLoadMore).getVisibility() == View.VISIBLE);
        scrollToEnd(rv);
        Backend.waitFor(() -> names(rv).size() == 20);
        assertEquals("Curd 400g", names(rv).get(10));
    }

    @Test
    public void listAdapterCountsItselfAndHandsRowTapsOn() {
        // A plain activity hosts the adapter so it can be checked without the dashboard.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The product starts at quantity 0, and plus and minus change the quantity held in this
        // list item.
        List<Product> list = new ArrayList<>(Arrays.asList(new Product("", "Tea 250g", "Leaf tea", "99", "110", "10", 0)));
        int[] tapped = {-1};
        RecyclerView rv = new RecyclerView(host);
        rv.setLayoutManager(new LinearLayoutManager(host));
        rv.setAdapter(new ProductListingAdapter(host, list, (v, position) -> tapped[0] = position));
        host.setContentView(rv);
        row(rv, 0).findViewById(R.id.flAdd).performClick();
        assertEquals(1, list.get(0).getQty());
        row(rv, 0).findViewById(R.id.flSub).performClick();
        assertEquals(0, list.get(0).getQty());
        row(rv, 0).performClick();
        assertEquals(0, tapped[0]);
    }

    @Test
    public void categorySortAndKeywordChangeTheList() {
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        Spinner category = a.findViewById(R.id.spCategory);
        assertEquals(5, category.getAdapter().getCount());
        category.setSelection(2);
        // Category entry 2 cuts the list to six products.
        Backend.waitFor(() -> names(rv).size() == 6);
        assertEquals("Carrots 500g", names(rv).get(0));
        ((Spinner) a.findViewById(R.id.spSort)).setSelection(2);
        Backend.waitFor(() -> names(rv).get(0).equals("Apples 1kg"));
        // "to" matches two names within the chosen category. "soap" then matches none there, even
        // though the store's first product is a soap, so the category filter still applies to the
        // keyword.
        search(a, "to");
        Backend.waitFor(() -> names(rv).size() == 2);
        assertEquals(Arrays.asList("Tomatoes 1kg", "Potatoes 1kg"), names(rv));
        assertEquals(View.GONE, a.findViewById(R.id.flNoResultLayout).getVisibility());
        search(a, "soap");
        Backend.waitFor(() -> names(rv).isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.flNoResultLayout).getVisibility());
    }

    @Test
    public void plusAddsToCartAndCheckoutOpensIt() {
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        View checkout = a.findViewById(R.id.btnCheckout);
        // Checkout stays hidden while the cart is empty.
        assertEquals(View.GONE, checkout.getVisibility());
        row(rv, 0).findViewById(R.id.flAdd).performClick();
        Backend.waitFor(() -> checkout.getVisibility() == View.VISIBLE);
        // The first row is product 24, so one plus puts one of it in the server cart.
        assertEquals(1, Backend.SERVER.cartQuantity(customer, 24));
        assertEquals("1", text(row(rv, 0), R.id.tvQty));
        assertEquals("1", badge(a).getText().toString());
        checkout.performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quantityStopsAtStockAndZeroRemovesTheLine() {
        // Stock 2 lets two plus clicks through, and the third is refused with a toast.
        Backend.SERVER.setStock(24, 2);
        DashboardActivity a = dashboard();
        RecyclerView rv = products(a);
        tap(rv, R.id.flAdd, "1");
        tap(rv, R.id.flAdd, "2");
        assertEquals(2, Backend.SERVER.cartQuantity(customer, 24));
        row(rv, 0).findViewById(R.id.flAdd).performClick();
        assertEquals("Out of Stock", ShadowToast.getTextOfLatestToast());
        tap(rv, R.id.flSub, "1");
        assertEquals(1, Backend.SERVER.cartQuantity(customer, 24));
        tap(rv, R.id.flSub, "0");
        assertEquals(0, Backend.SERVER.cartQuantity(customer, 24));
        // At quantity 0 the row's quantity controls, the cart badge and checkout are all hidden.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.llQtyContainer).getVisibility());
        assertEquals(View.GONE, badge(a).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btnCheckout).getVisibility());
    }

    @Test
    public void drawerShowsVersionAndChangeStoreListsStoresAgain() {
        DashboardActivity a = dashboard();
        View drawer = a.findViewById(R.id.flDrawer);
        assertEquals("Version 1.0", text(drawer, R.id.tvVersionName));
        drawer.findViewById(R.id.llCurrentStore).performClick();
        // Changing store clears the stored store id to 0 and restarts the dashboard.
        assertEquals(0, PreferenceUtils.getCurrentStoreID());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // Location never granted: once it is denied the stores are listed all the same.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        RecyclerView stores = again.findViewById(R.id.rvStoreList);
        assertEquals(View.VISIBLE, stores.getVisibility());
        // The test answers the activity's own location request with a denial, using the request
        // code it asked with.
        again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Backend.waitFor(() -> stores.getAdapter().getItemCount() == 3);
        assertEquals("Corner Home Store 8503.9 km", store(stores, 0));
    }

    @Test
    public void confirmedLogoutClearsServerCartThenPreferences() throws Exception {
        // Seeds the server cart so the test can see that logout empties it.
        Backend.api().addToCart(customer, 24, 1, "140.00").execute();
        DashboardActivity a = dashboard();
        a.findViewById(R.id.tvLogout).performClick();
        MaterialDialog confirm = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The logout prompt is the MaterialDialog titled "Confirm".
            if (d instanceof MaterialDialog && ((MaterialDialog) d).getTitleView().getText().toString().equals("Confirm")) {
                confirm = (MaterialDialog) d;
            }
        }
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        Intent[] next = new Intent[1];
        // The auth screen starts only after the server call, so its intent is polled for.
        Backend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(0, Backend.SERVER.cartQuantity(customer, 24));
        assertFalse(PreferenceUtils.isLoggedIn());
        assertEquals("", PreferenceUtils.getCustomerID());
        assertEquals(0, PreferenceUtils.getCurrentStoreID());
    }

    /**
     * Lets the next page fail on a closed port, waits for the retry footer, then puts the backend
     * back.
     */
    private static void failNextPage(DashboardActivity a, RecyclerView rv) throws Exception {
        ProductListingFragment f = (ProductListingFragment) a.getSupportFragmentManager().findFragmentByTag(ProductListingFragment.TAG);
        // mApiService is private, so it is read and replaced by reflection.
        Field service = ProductListingFragment.class.getDeclaredField("mApiService");
        service.setAccessible(true);
        Object real = service.get(f);
        // Port 1 on the local host accepts no connection, so the next page request fails.
        service.set(f, new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface.class));
        scrollToEnd(rv);
        Backend.waitFor(() -> row(rv, 10).findViewById(R.id.llErrorLayout).getVisibility() == View.VISIBLE);
        // The real service is put back only after the error footer shows, so later requests reach
        // the backend.
        service.set(f, real);
    }

    private DashboardActivity dashboard() {
        PreferenceUtils.setCurrentStore(1, "Green Basket Market");
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static RecyclerView products(Activity a) {
        // The product list exists only once a store is chosen, and it is empty until its first
        // page arrives.
        Backend.waitFor(() -> a.findViewById(R.id.rvStores) != null
                && ((RecyclerView) a.findViewById(R.id.rvStores)).getAdapter().getItemCount() > 0);
        return a.findViewById(R.id.rvStores);
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (Product p : ((ProductListingAdapter) rv.getAdapter()).getDataSet()) {
            // Footer rows are products without a name, and they are skipped so the list holds only
            // real products.
            if (p.getProductName() != null) names.add(p.getProductName());
        }
        return names;
    }

    private static View row(RecyclerView rv, int position) {
        // Idling 100 ms first lets pending adapter updates apply before the row is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return Backend.row(rv, position);
    }

    private static void scrollToEnd(RecyclerView rv) {
        row(rv, rv.getAdapter().getItemCount() - 1);
    }

    private static void tap(RecyclerView rv, int button, String qty) {
        row(rv, 0).findViewById(button).performClick();
        // Waits for the reply to update the shown quantity, for example "1" after the first plus.
        Backend.waitFor(() -> text(row(rv, 0), R.id.tvQty).equals(qty));
    }

    private static void search(Activity a, String keyword) {
        EditText search = a.findViewById(R.id.etSearch);
        search.setText(keyword);
        // The search runs from the editor's search action, which this call triggers.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String store(RecyclerView rv, int position) {
        return text(row(rv, position), R.id.tvStoreName) + " " + text(row(rv, position), R.id.tvDistance);
    }


    private static QBadgeView badge(Activity a) {
        // The badge view is found among the children of the cart frame by its type.
        ViewGroup cart = a.findViewById(R.id.flCart);
        for (int i = 0; i < cart.getChildCount(); i++) {
            if (cart.getChildAt(i) instanceof QBadgeView) return (QBadgeView) cart.getChildAt(i);
        }
        throw new AssertionError("no badge");
    }
}
