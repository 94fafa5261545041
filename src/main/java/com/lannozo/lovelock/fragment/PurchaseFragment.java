/*
 * A dialog whose one button buys the plan through a new BillingService on the current activity. It
 * closes whatever the result, and the outcome reaches the caller through the dismiss listener it
 * set. requestCanSubscribeToOtherPlan builds its own BillingService on the activity it is given
 * rather than the fragment's, so it needs no view or attachment. It reduces the store's answer to
 * yes, no or failure.
 */
package com.lannozo.lovelock.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.utility.Log;

import java.util.List;

import billing.BillingService;

/**
 * The purchase dialog: shows the LoveLock Plus plan and buys it through the store's billing
 * service. It also runs PurchaseActivity's check whether another plan can be bought, also while
 * it is not shown.
 */
public class PurchaseFragment extends DialogFragment {
    private static final String TAG = "lovelockPurchaseFragment";
    /** The plan's product id at the store. */
    private static final String PLAN_ID = "lovelock_plus";

    /**
     * Set by the caller and may stay null; onDismiss forwards to it after the dialog's own
     * handling.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    public interface CanSubscribeToOtherPlanListener {
        void onRequestComplete(boolean canSubscribe);

        void onRequestFailed();
    }

    /** Another plan can be bought while the store reports no held subscription. */
    public void requestCanSubscribeToOtherPlan(Activity activity, final CanSubscribeToOtherPlanListener listener) {
        new BillingService(activity).querySubscriptions(new BillingService.SubscriptionsListener() {
            @Override
            public void onSubscriptions(int responseCode, List<String> productIds) {
                Log.d(TAG, "subscriptions: code=" + responseCode + " held=" + productIds);
                if (responseCode == BillingService.OK) {
                    // Only an OK answer with an empty list yields true; a single held product of
                    // any id yields false.
                    listener.onRequestComplete(productIds.isEmpty());
                } else {
                    listener.onRequestFailed();
                }
            }
        });
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_purchase, container, false);
        // Binding here connects the buy button to buyPlan.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.buy_plan_btn)
    void buyPlan() {
        // Captured once, so the callback uses the activity the purchase started on.
        final Activity activity = getActivity();
        new BillingService(activity).purchase(PLAN_ID, new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(int responseCode) {
                Log.d(TAG, "purchase finished: code=" + responseCode);
                if (responseCode != BillingService.OK) {
                    // Every code other than OK gets the same message.
                    Toast.makeText(activity, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
                }
                // Closing hands on to the screen, which checks the store again.
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs before the caller's listener.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
