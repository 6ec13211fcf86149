/*
 * Bottom sheet that lets the user choose shop pickup or home delivery and reports the choice to
 * its host activity through PickerOptionListener. onAttach rejects any host that does not
 * implement the listener. A tap on either card calls the matching listener method and then
 * dismisses the sheet. After the first layout pass, the sheet is pushed to the fully expanded
 * state a single time.
 */
package com.dalterix.easypickup.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dalterix.easypickup.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ChooseDeliverySheetDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private static final String ARG_ACTION = "action";
    private PickerOptionListener mListener;

    /**
     * Attaches an empty bundle; no arguments are read back.
     */
    public static ChooseDeliverySheetDialog newInstance() {
        ChooseDeliverySheetDialog fragment = new ChooseDeliverySheetDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        view.findViewById(R.id.cvShopPickup).setOnClickListener(this);
        view.findViewById(R.id.cvHomeDelivery).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_choose_delivery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // Wait for the first layout so the dialog's sheet container exists. Then force it fully
        // expanded instead of stopping at the peek height, once, so later drags are left alone.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // BottomSheetDialogFragment creates a BottomSheetDialog, so the cast holds;
                // design_bottom_sheet is the Material library's id for the sheet container whose
                // behavior is changed.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, or attach fails with a RuntimeException naming the
        // host.
        if (context instanceof PickerOptionListener) {
            mListener = (PickerOptionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PickerOptionListener");
        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // Each card notifies the listener only while attached, since onDetach nulls it.
        if (view.getId()==R.id.cvShopPickup){
            if (mListener!=null){
                mListener.onShopPickupSelected();
            }
        }else  if (view.getId()==R.id.cvHomeDelivery){
            if (mListener!=null){
                mListener.onHomeDeliverySelected();
            }
        }
        // Dismisses on every click, including a view that is neither card, after the listener has
        // been notified.
        dismiss();
    }

    public interface PickerOptionListener {
        void onShopPickupSelected();
        void onHomeDeliverySelected();
    }
}
