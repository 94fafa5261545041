/*
 * Fills LandingActivity's view fields from a root view and routes sign-in button clicks to signIn
 * through a debouncing listener. unbind clears the fields and the listener, so the activity no
 * longer holds its views. The sign-in button is looked up once and serves both as the field and as
 * the click source. The one-argument constructor searches the window's decor view, so it only
 * finds the views after setContentView.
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

/**
 * Binds LandingActivity's views and routes sign_in_btn clicks to signIn().
 */
public class LandingActivity_ViewBinding implements Unbinder {
  private LandingActivity target;

  private View viewSignIn;

  @UiThread
  public LandingActivity_ViewBinding(LandingActivity target) {
    // The decor view holds the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LandingActivity_ViewBinding(final LandingActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class makes the lookup throw at bind time.
    target.countryCodeField = Utils.findRequiredViewAsType(source, R.id.country_code_field, "field 'countryCodeField'", TextInputEditText.class);
    target.phoneField = Utils.findRequiredViewAsType(source, R.id.phone_field, "field 'phoneField'", TextInputEditText.class);
    target.phoneFieldLayout = Utils.findRequiredViewAsType(source, R.id.phone_field_layout, "field 'phoneFieldLayout'", TextInputLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    // One lookup serves both bindings, so the field and the click target are always the same
    // button.
    view = Utils.findRequiredView(source, R.id.sign_in_btn, "field 'signInBtn' and method 'signIn'");
    // castView throws if the view found under sign_in_btn is not a Button.
    target.signInBtn = Utils.castView(view, R.id.sign_in_btn, "field 'signInBtn'", Button.class);
    viewSignIn = view;
    // The debouncing listener lessens repeated quick taps on the button; setWorking then disables
    // it once signIn runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.signIn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LandingActivity target = this.target;
    // A second unbind throws, because target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.countryCodeField = null;
    target.phoneField = null;
    target.phoneFieldLayout = null;
    target.progress = null;
    target.signInBtn = null;

    // Clearing the listener drops the button's reference to the activity through the anonymous
    // class.
    viewSignIn.setOnClickListener(null);
    viewSignIn = null;
  }
}
