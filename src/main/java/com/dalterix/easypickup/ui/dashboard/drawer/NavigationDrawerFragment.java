/*
 * Side navigation drawer of the dashboard. It shows the app's version name and the current store,
 * and routes taps on profile, my orders, change store and logout. Each tap starts its action and
 * then asks the host activity to close the drawer; onAttach requires that host to implement the
 * listener interface. Logout goes through a confirm dialog and then a clear-cart call to the
 * server, and only a body whose Result is Success wipes saved preferences and restarts at the auth
 * screen. Changing store clears just the saved store and restarts the dashboard as a fresh task.
 */
package com.dalterix.easypickup.ui.dashboard.drawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalterix.easypickup.R;
import com.dalterix.easypickup.api.ApiClient;
import com.dalterix.easypickup.api.ApiInterface;
import com.dalterix.easypickup.ui.auth.AuthActivity;
import com.dalterix.easypickup.ui.base.BaseFragment;
import com.dalterix.easypickup.ui.dashboard.DashboardActivity;
import com.dalterix.easypickup.ui.myorder.MyOrderActivity;
import com.dalterix.easypickup.ui.profile.ProfileActivity;
import com.dalterix.easypickup.utils.CommonUtils;
import com.dalterix.easypickup.utils.NetworkUtils;
import com.dalterix.easypickup.utils.PreferenceUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = NavigationDrawerFragment.class.getSimpleName();

    /**
     * Host activity, set in onAttach and nulled in onDetach, so users of it check for null.
     */
    private OnNavigationDrawerFragmentIListener mListener;
    private TextView tvVersionName;
    private LinearLayout llCurrentStore;

    private ApiInterface mApiService;

    private TextView tvStoreName;

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static NavigationDrawerFragment newInstance() {
        NavigationDrawerFragment fragment = new NavigationDrawerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built before anything else so that a later logout confirmation finds mApiService set.
        initApiService();
        try {
            // Reads versionName of this app's own package. tvVersionName must already be bound by
            // initViews or setText throws; NameNotFoundException is only logged, which leaves the
            // label as laid out.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String versionName = pInfo.versionName;
            tvVersionName.setText(getString(R.string.version_x, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        setUpChangeStoreUI();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_navigation_drawer;
    }

    @Override
    public void initViews(View view) {
        tvVersionName = view.findViewById(R.id.tvVersionName);
        llCurrentStore = view.findViewById(R.id.llCurrentStore);
        tvStoreName = view.findViewById(R.id.tvStoreName);
        llCurrentStore.setOnClickListener(this);
        view.findViewById(R.id.tvLogout).setOnClickListener(this);
        view.findViewById(R.id.tvProfile).setOnClickListener(this);
        view.findViewById(R.id.tvMyOrder).setOnClickListener(this);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, so close-drawer requests
        // cannot be silently lost.
        if (context instanceof OnNavigationDrawerFragmentIListener) {
            mListener = (OnNavigationDrawerFragmentIListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNavigationDrawerFragmentIListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through the switch, but the drawer is still closed below.
        switch (view.getId()){
            case R.id.tvProfile:
                startActivity(new Intent(getActivity(), ProfileActivity.class));
                break;
            case R.id.tvLogout:
                showLogoutConfirmDialog();
                break;
            case R.id.llCurrentStore:
                onChangeStore();
                break;
            case R.id.tvMyOrder:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
        }

        // Runs after the action has started its activity or dialog, so the drawer closes on every
        // tap; skipped once detached.
        if (mListener != null) {
            mListener.onCloseNavigationDrawer();
        }
    }

    private void setUpChangeStoreUI() {
        // A store id of 0 means no store is chosen, so the change-store row is hidden; the name
        // text is set either way.
        llCurrentStore.setVisibility(PreferenceUtils.getCurrentStoreID() ==0 ? View.GONE : View.VISIBLE );
        tvStoreName.setText(PreferenceUtils.getCurrentStore());
    }

    private void onChangeStore() {
        // Cleared before the restart so the new dashboard sees no current store. NEW_TASK with
        // CLEAR_TASK drops the whole back stack, so Back cannot return to screens of the old
        // store.
        PreferenceUtils.clearCurrentStore();
        Intent intent = DashboardActivity.start(getContext());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    private void logout() {
        // Clears all saved preferences, including the customer id the clear-cart call just used,
        // then restarts at auth with an empty back stack.
        PreferenceUtils.clear();
        Intent intent = AuthActivity.start(getContext());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void showLogoutConfirmDialog() {
        // Only the positive button has an action; cancel just dismisses the dialog.
        new MaterialDialog.Builder(getContext())
                .icon(getResources().getDrawable(R.drawable.ic_signout))
                .title(R.string.confirm)
                .content(R.string.logout_confirm_message)
                .positiveText(R.string.logout)
                .positiveColor(getResources().getColor(R.color.colorAccent))
                .negativeText(R.string.cancel)
                .negativeColor(getResources().getColor(R.color.colorBlack))
                .onPositive((dialog, which) -> {
                    callClearCartService();
                })
                .show();
    }

    private void initApiService() {
        mApiService = ApiClient
                .getClient()
                .create(ApiInterface.class);
    }

    private void callClearCartService() {
        // Progress is shown before the enqueue and dismissed on each path that still has a
        // context. When the fragment is detached, getContext is null and the callback returns at
        // once without touching the UI.
        showProgress();
        mApiService.clearCart(PreferenceUtils.getCustomerID()).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Context context = getContext();
                if (context == null) return;
                // A non-2xx status or an empty body shows a server error toast. A 2xx body needs a
                // Result field whose string is exactly Success to log out; any other Result only
                // dismisses the progress, with no message.
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject object = response.body();
                    if (object.has("Result") && object.get("Result").getAsString().equals("Success")) {
                        logout();
                    }
                } else {
                    CommonUtils.showToast(context, getString(R.string.server_error));
                }
                dismissProgress();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Context context = getContext();
                if (context == null) return;
                // Splits failures into offline and anything else, which only changes the toast
                // text.
                if (!NetworkUtils.isNetworkConnected(context)) {
                    CommonUtils.showToast(context, getString(R.string.please_check_your_internet));
                } else {
                    CommonUtils.showToast(context, getString(R.string.something_went_wrong));
                }
                dismissProgress();
            }
        });
    }


    /**
     * Implemented by the host activity, which is called after each click so it can close the
     * drawer.
     */
    public interface OnNavigationDrawerFragmentIListener {
        void onCloseNavigationDrawer();
    }

}
