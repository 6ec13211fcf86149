package com.dalterix.easypickup;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.utils.PreferenceUtils;

import backend.BackendServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in, started once on 127.0.0.1 and a free port; the app finds it through the
 * easypickup.api.url setting.
 */
public final class Backend {

    public static final BackendServer SERVER = new BackendServer();

    static {
        System.setProperty("easypickup.api.url", SERVER.start(0));
    }

    private Backend() {
    }

    public static ApiInterface api() {
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /**
     * Registers a number and verifies the code the backend issued, then stores the customer as
     * signed in, as OtpVerificationFragment does. Returns the customer id.
     */
    public static String signIn(String mobileNo) {
        try {
            String customerId = api().registration(mobileNo).execute().body().get("CustomerId").getAsString();
            api().otpVerification(customerId, SERVER.lastCode(mobileNo)).execute();
            PreferenceUtils.setCustomerID(customerId);
            PreferenceUtils.setAsLoggedIn(true);
            return customerId;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, where Retrofit posts its callbacks, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Scrolls the list to a row and returns its view once laid out. A reply that lands after the
     * last layout pass leaves the row without a holder until the next pass, so this waits for one.
     */
    public static View row(RecyclerView recyclerView, int position) {
        waitFor(() -> {
            recyclerView.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return recyclerView.findViewHolderForAdapterPosition(position) != null;
        });
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }
}
