/*
 * Generated ButterKnife binder for the change-password screen. The constructor looks up the
 * progress bar, both password fields and their layouts by id. It takes the confirm button both as
 * the confirmBtn field and as the click target that calls changePassword through a debouncing
 * listener. Every lookup is required, so a layout missing any of these ids fails as soon as
 * binding runs. unbind nulls every bound field and removes the click listener, and calling it
 * twice throws IllegalStateException.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  private View viewConfirmBtn;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    // Binds against the window's decor view, which contains the layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(final ChangePasswordActivity target, View source) {
    this.target = target;

    View view;
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.oldPasswordField = Utils.findRequiredViewAsType(source, R.id.old_password_field, "field 'oldPasswordField'", TextInputEditText.class);
    target.oldPasswordFieldLayout = Utils.findRequiredViewAsType(source, R.id.old_password_field_layout, "field 'oldPasswordFieldLayout'", TextInputLayout.class);
    target.newPasswordField = Utils.findRequiredViewAsType(source, R.id.new_password_field, "field 'newPasswordField'", TextInputEditText.class);
    target.newPasswordFieldLayout = Utils.findRequiredViewAsType(source, R.id.new_password_field_layout, "field 'newPasswordFieldLayout'", TextInputLayout.class);
    // One lookup serves both the field and the click handler, and castView then checks that the
    // view is a Button.
    view = Utils.findRequiredView(source, R.id.confirmBtn, "field 'confirmBtn' and method 'changePassword'");
    target.confirmBtn = Utils.castView(view, R.id.confirmBtn, "field 'confirmBtn'", Button.class);
    // The raw view is kept separately so unbind can still detach its listener after confirmBtn is
    // nulled on the activity.
    viewConfirmBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // Nulling target first makes a repeated unbind fail here rather than clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progress = null;
    target.oldPasswordField = null;
    target.oldPasswordFieldLayout = null;
    target.newPasswordField = null;
    target.newPasswordFieldLayout = null;
    target.confirmBtn = null;

    viewConfirmBtn.setOnClickListener(null);
    viewConfirmBtn = null;
  }
}
