/*
 * Looks up CallingActivity's annotated views in a root view and stores them in its fields. It also
 * wires the end-call button to endCall through a debouncing listener. unbind reverses both, so the
 * activity no longer holds views or a listener. The one-argument constructor searches the window's
 * decor view, so it only finds the views after setContentView.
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds CallingActivity's views and routes btn_end_call clicks to endCall().
 */
public class CallingActivity_ViewBinding implements Unbinder {
  private CallingActivity target;

  private View viewEndCall;

  @UiThread
  public CallingActivity_ViewBinding(CallingActivity target) {
    // The decor view is the whole window, so every view from the activity layout can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallingActivity_ViewBinding(final CallingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class makes the lookup throw, so a layout change is caught
    // at bind time rather than at first use.
    target.userPhoto = Utils.findRequiredViewAsType(source, R.id.calling_user_photo, "field 'userPhoto'", CircleImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.calling_user_name, "field 'userName'", TextView.class);
    target.callType = Utils.findRequiredViewAsType(source, R.id.call_type, "field 'callType'", TextView.class);
    // The button itself is not stored in the activity; it is kept here only so that unbind can
    // clear its listener.
    view = Utils.findRequiredView(source, R.id.btn_end_call, "method 'endCall'");
    viewEndCall = view;
    // The debouncing listener lessens repeated quick taps, so a double tap is less likely to call
    // endCall twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CallingActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userPhoto = null;
    target.userName = null;
    target.callType = null;

    // Clearing the listener drops the anonymous class's reference to the activity held by the
    // button.
    viewEndCall.setOnClickListener(null);
    viewEndCall = null;
  }
}
