/*
 * Generated ButterKnife binder for the change-name screen. On construction it looks up the name
 * field and its layout by id. It also wires the change-name button to changeName through a
 * debouncing click listener. unbind clears those references and the listener, and a second call
 * throws IllegalStateException.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class ChangeNameActivity_ViewBinding implements Unbinder {
  private ChangeNameActivity target;

  private View viewChangeNameBtn;

  @UiThread
  public ChangeNameActivity_ViewBinding(ChangeNameActivity target) {
    // Uses the window's decor view as the lookup root, so the activity must already have set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeNameActivity_ViewBinding(final ChangeNameActivity target, View source) {
    this.target = target;

    View view;
    target.nameFieldLayout = Utils.findRequiredViewAsType(source, R.id.name_field_layout, "field 'nameFieldLayout'", TextInputLayout.class);
    target.nameField = Utils.findRequiredViewAsType(source, R.id.name_field, "field 'nameField'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.change_name_btn, "method 'changeName'");
    viewChangeNameBtn = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not call
    // changeName twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeName();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeNameActivity target = this.target;
    // Nulling target before clearing makes a repeated unbind fail at this check instead of
    // touching cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameFieldLayout = null;
    target.nameField = null;

    viewChangeNameBtn.setOnClickListener(null);
    viewChangeNameBtn = null;
  }
}
