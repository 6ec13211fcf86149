/*
 * Robolectric tests for the profile screen. setUp resets the backend and signs in a fixed mobile
 * number. open() builds ProfileActivity and waits until the fetched profile has filled the mobile
 * field, and save() types four fields and presses Save. The tests check three outcomes: a
 * successful save closes the screen and comes back on the next fetch, a missing field is refused
 * without a request, and an update the backend refuses leaves the screen open with an error toast.
 */
package com.dalterix.easypickup.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalterix.easypickup.Backend;
import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static final String MOBILE = "9876543210";
    /**
     * Customer id from signIn, used to fetch the profile directly through the API.
     */
    private String id;

    @Before
    public void setUp() {
        Backend.SERVER.reset();
        id = Backend.signIn(MOBILE);
    }

    private ProfileActivity open() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The mobile field is filled from the fetched profile, so a non-empty value shows that the
        // fetch has answered.
        Backend.waitFor(() -> field(activity, R.id.ed_mobilenum).length() > 0);
        return activity;
    }

    private static EditText field(ProfileActivity activity, int viewId) {
        return activity.findViewById(viewId);
    }

    /** Types name, address, landmark and zip code (the given order) and presses Save. */
    private static void save(ProfileActivity activity, String... values) {
        // Values are taken in this field order, so at least four must be given.
        int[] ids = {R.id.ed_name, R.id.ed_address, R.id.ed_landmark, R.id.ed_zipcode};
        for (int i = 0; i < ids.length; i++) {
            field(activity, ids[i]).setText(values[i]);
        }
        activity.findViewById(R.id.btnsave).performClick();
    }

    @Test
    public void fillsTheFieldsAndSaveIsThereOnTheNextFetch() {
        ProfileActivity activity = open();
        assertEquals(MOBILE, field(activity, R.id.ed_mobilenum).getText().toString());
        // The mobile number is edited too; the next open() shows the new one, which proves Save
        // sends it.
        field(activity, R.id.ed_mobilenum).setText("9123456780");
        save(activity, "Anu", "Street 1", "Park", "682001");
        // Right after the click the screen is still open; it closes only once the success reply
        // arrives.
        assertFalse(activity.isFinishing());
        Backend.waitFor(() -> "Profile updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        ProfileActivity again = open();
        assertEquals("9123456780", field(again, R.id.ed_mobilenum).getText().toString());
        assertEquals("Anu", field(again, R.id.ed_name).getText().toString());
        assertEquals("Street 1", field(again, R.id.ed_address).getText().toString());
        assertEquals("Park", field(again, R.id.ed_landmark).getText().toString());
        assertEquals("682001", field(again, R.id.ed_zipcode).getText().toString());
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        ProfileActivity activity = open();
        // The zip code is left empty.
        save(activity, "Anu", "Street 1", "Park", "");
        assertEquals(activity.getString(R.string.please_fill_required_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // No call is running on the shared OkHttp client, so the empty field stopped the request
        // before it was sent.
        assertEquals(0, ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher().runningCallsCount());
        // A direct fetch shows that the name was never stored: it is still null.
        assertNull(Backend.api().getProfile(id).execute().body().getCustomerName());
    }

    @Test
    public void aRefusedUpdateSaysSoAndStays() {
        ProfileActivity activity = open();
        // After a reset the backend no longer knows this customer, so it refuses the update.
        Backend.SERVER.reset();
        save(activity, "Anu", "Street 1", "Park", "682001");
        Backend.waitFor(() -> activity.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        // The last dialog shown must be closed again by the time the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
