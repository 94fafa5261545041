/*
 * Looks up the buy button once when bound and attaches a click listener that calls the fragment's
 * buyPlan; unbind detaches it and drops both references.
 */
package com.lannozo.lovelock.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

/**
 * Sends clicks on the dialog's buy button to buyPlan.
 */
public class PurchaseFragment_ViewBinding implements Unbinder {
  private PurchaseFragment target;

  private View viewBuyPlanBtn;

  @UiThread
  public PurchaseFragment_ViewBinding(final PurchaseFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no buy_plan_btn, naming buyPlan in the message.
    view = Utils.findRequiredView(source, R.id.buy_plan_btn, "method 'buyPlan'");
    viewBuyPlanBtn = view;
    // The debouncing listener ignores further clicks until the main thread has handled the first
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyPlan();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewBuyPlanBtn.setOnClickListener(null);
    viewBuyPlanBtn = null;
  }
}
