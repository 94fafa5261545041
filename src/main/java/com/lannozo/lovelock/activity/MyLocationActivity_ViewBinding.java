/*
 * Connects a MyLocationActivity to its layout. The constructor stores the lat/lng text view on the
 * activity and routes taps on the select-location button to selectLocation(). unbind() clears both
 * and may run only once per binding.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class MyLocationActivity_ViewBinding implements Unbinder {
  private MyLocationActivity target;

  /**
   * Keeps the button so unbind() can remove its click listener later.
   */
  private View viewBtnSelectLocation;

  /**
   * Looks views up from the window's decor view, so the activity's content view must already be
   * set or the required lookups throw.
   */
  @UiThread
  public MyLocationActivity_ViewBinding(MyLocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyLocationActivity_ViewBinding(final MyLocationActivity target, View source) {
    this.target = target;

    View view;
    target.tvLatLng = Utils.findRequiredViewAsType(source, R.id.tv_lat_lng, "field 'tvLatLng'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_location, "method 'selectLocation'");
    viewBtnSelectLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectLocation();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyLocationActivity target = this.target;
    // Nulling target first makes a second unbind() throw here instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvLatLng = null;

    viewBtnSelectLocation.setOnClickListener(null);
    viewBtnSelectLocation = null;
  }
}
