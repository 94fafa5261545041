/*
 * Shows whether the user can buy the plus plan. On creation it shows a progress bar and asks a
 * PurchaseFragment whether subscribing to another plan is possible. It then shows either the
 * purchase button or an already-subscribed message. Tapping the button repeats the check and, if
 * still allowed, shows the fragment as a dialog. When that dialog is dismissed the check runs
 * again to refresh the screen. One dialogFragment instance is reused for every check and display.
 */
package com.lannozo.lovelock.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lannozo.lovelock.R;
import com.lannozo.lovelock.fragment.PurchaseFragment;
import com.lannozo.lovelock.utility.Log;

public class PurchaseActivity extends AppCompatActivity {

    /**
     * Tag passed to the app's Log wrapper for every message here.
     */
    private String TAG = "lovelockAppCompatActivity";
    /**
     * Created in onCreate before any click can occur, so openPurchaseDialog() and the dismiss
     * listener can use it without a null check.
     */
    private PurchaseFragment dialogFragment;

    @BindView(R.id.check_progress_subscription)
    ProgressBar pbCheckProgressSubscription;

    @BindView(R.id.text_view_already_subscribed)
    TextView tvAlreadySubscribed;

    @BindView(R.id.lovelock_plus_btn)
    Button btnGetLockLockPlus;

    /**
     * Result of the last successful check; a failed check leaves the previous value in place.
     */
    public boolean canSubscribeToOtherPlan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        // Must follow setContentView so the @BindView fields find their views; the visibility
        // calls below rely on them being set.
        ButterKnife.bind(this);

        // State while the first check runs: spinner shown, button and message hidden.
        pbCheckProgressSubscription.setVisibility(View.VISIBLE);
        btnGetLockLockPlus.setVisibility(View.GONE);
        tvAlreadySubscribed.setVisibility(View.GONE);

        dialogFragment = new PurchaseFragment();
        dialogFragment.requestCanSubscribeToOtherPlan(this, new PurchaseFragment.CanSubscribeToOtherPlanListener() {
            @Override
            public void onRequestComplete(boolean canSubscribe) {
                Log.d(TAG, "requestCanSubscribeToOtherPlan on request complete");
                canSubscribeToOtherPlan = canSubscribe;
                pbCheckProgressSubscription.setVisibility(View.GONE);
                // True shows the purchase button; false hides it and shows the already-subscribed
                // message instead.
                if (canSubscribe) {
                    btnGetLockLockPlus.setVisibility(View.VISIBLE);
                    tvAlreadySubscribed.setVisibility(View.GONE);
                }
                else {
                    btnGetLockLockPlus.setVisibility(View.GONE);
                    tvAlreadySubscribed.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onRequestFailed() {
                Log.d(TAG, "requestCanSubscribeToOtherPlan on request failed");
                pbCheckProgressSubscription.setVisibility(View.GONE);
                btnGetLockLockPlus.setVisibility(View.VISIBLE);
                tvAlreadySubscribed.setVisibility(View.GONE);
            }
        });

        // After the purchase dialog closes, the same check reruns so the screen reflects any
        // subscription made in it; the spinner replaces the button meanwhile.
        dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.d(TAG, "on dismiss listener");
                pbCheckProgressSubscription.setVisibility(View.VISIBLE);
                btnGetLockLockPlus.setVisibility(View.GONE);
                dialogFragment.requestCanSubscribeToOtherPlan(PurchaseActivity.this, new PurchaseFragment.CanSubscribeToOtherPlanListener() {
                    @Override
                    public void onRequestComplete(boolean canSubscribe) {
                        Log.d(TAG, "requestCanSubscribeToOtherPlan on request complete");
                        canSubscribeToOtherPlan = canSubscribe;
                        pbCheckProgressSubscription.setVisibility(View.GONE);
                        if (canSubscribe) {
                            btnGetLockLockPlus.setVisibility(View.VISIBLE);
                            tvAlreadySubscribed.setVisibility(View.GONE);
                        }
                        else {
                            btnGetLockLockPlus.setVisibility(View.GONE);
                            tvAlreadySubscribed.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onRequestFailed() {
                        Log.d(TAG, "requestCanSubscribeToOtherPlan on request failed");
                        pbCheckProgressSubscription.setVisibility(View.GONE);
                        btnGetLockLockPlus.setVisibility(View.VISIBLE);
                        tvAlreadySubscribed.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @OnClick(R.id.lovelock_plus_btn)
    void openPurchaseDialog() {
        // Prepares a transaction that removes any fragment already tagged "dialog" and records the
        // change on the back stack. It is committed only through show() below, and only when the
        // check allows subscribing.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        pbCheckProgressSubscription.setVisibility(View.VISIBLE);
        btnGetLockLockPlus.setVisibility(View.GONE);
        dialogFragment.requestCanSubscribeToOtherPlan(this, new PurchaseFragment.CanSubscribeToOtherPlanListener() {
            @Override
            public void onRequestComplete(boolean canSubscribe) {
                Log.d(TAG, "requestCanSubscribeToOtherPlan on request complete");
                canSubscribeToOtherPlan = canSubscribe;
                pbCheckProgressSubscription.setVisibility(View.GONE);
                if (canSubscribe) {
                    // show() commits the prepared transaction and adds the fragment under the
                    // "dialog" tag, which the next openPurchaseDialog() call looks up and removes.
                    dialogFragment.show(ft, "dialog");
                    btnGetLockLockPlus.setVisibility(View.VISIBLE);
                    tvAlreadySubscribed.setVisibility(View.GONE);
                }
                else {
                    btnGetLockLockPlus.setVisibility(View.GONE);
                    tvAlreadySubscribed.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onRequestFailed() {
                Log.d(TAG, "requestCanSubscribeToOtherPlan on request failed");
                pbCheckProgressSubscription.setVisibility(View.GONE);
                btnGetLockLockPlus.setVisibility(View.VISIBLE);
                tvAlreadySubscribed.setVisibility(View.GONE);
            }
        });
    }
}
