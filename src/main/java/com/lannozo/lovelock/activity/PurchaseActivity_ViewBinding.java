/*
 * Binds PurchaseActivity's three annotated fields to their layout views. Debounced taps on the
 * plus button are routed to openPurchaseDialog(). unbind() clears those fields and the listener,
 * and throws if run a second time.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class PurchaseActivity_ViewBinding implements Unbinder {
  private PurchaseActivity target;

  /**
   * Holds the plus button so unbind() can detach its click listener.
   */
  private View view2131296576;

  /**
   * Roots lookups at the decor view, so the content view must already be set, as onCreate does by
   * calling ButterKnife.bind after setContentView.
   */
  @UiThread
  public PurchaseActivity_ViewBinding(PurchaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PurchaseActivity_ViewBinding(final PurchaseActivity target, View source) {
    this.target = target;

    View view;
    // The button is looked up once as a View, cast to Button for the field, and the same instance
    // gets the listener. A missing id or a non-Button view throws with the quoted description.
    view = Utils.findRequiredView(source, R.id.lovelock_plus_btn, "field 'btnGetLockLockPlus' and method 'openPurchaseDialog'");
    target.btnGetLockLockPlus = Utils.castView(view, R.id.lovelock_plus_btn, "field 'btnGetLockLockPlus'", Button.class);
    view2131296576 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPurchaseDialog();
      }
    });
    target.tvAlreadySubscribed = Utils.findRequiredViewAsType(source, R.id.text_view_already_subscribed, "field 'tvAlreadySubscribed'", TextView.class);
    target.pbCheckProgressSubscription = Utils.findRequiredViewAsType(source, R.id.check_progress_subscription, "field 'pbCheckProgressSubscription'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchaseActivity target = this.target;
    // Nulling target first makes a second unbind() throw here rather than clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnGetLockLockPlus = null;
    target.tvAlreadySubscribed = null;
    target.pbCheckProgressSubscription = null;

    view2131296576.setOnClickListener(null);
    view2131296576 = null;
  }
}
