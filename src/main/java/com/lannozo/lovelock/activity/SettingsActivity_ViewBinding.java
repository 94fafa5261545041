/*
 * Binds SettingsActivity's settings widgets from a layout into its fields and sends clicks on the
 * delete button and the three link texts to the activity's methods. The constructor looks up every
 * view by id, stores it on the target and attaches debounced click listeners. It keeps its own
 * references to the clickable views so unbind() can detach their listeners. unbind() nulls the
 * target's fields and those references, and may be called only once per binding.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bikcrum.widget.RangeBar;
import com.lannozo.lovelock.R;

/**
 * The binding owns the listeners it installs; the activity owns the views it receives through its
 * fields.
 */
public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind(); unbind() checks it to spot a second call.
   */
  private SettingsActivity target;

  /**
   * Views kept only so unbind() can remove their click listeners; the target has no field for the
   * three link views.
   */
  private View deleteAccountBtnView;

  private View tncView;

  private View privacyView;

  private View legalView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // For an activity the search root is the window's decor view, so ids from the activity's whole
    // content are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;
    // Butter Knife's findRequiredView throws if the id is absent, so a layout missing any of these
    // views fails here rather than leaving a null field.
    View deleteButton = Utils.findRequiredView(source, R.id.delete_acc_btn, "field 'deleteAccountBtn' and method 'deleteAccount'");
    target.deleteAccountBtn = Utils.castView(deleteButton, R.id.delete_acc_btn, "field 'deleteAccountBtn'", Button.class);
    this.deleteAccountBtnView = deleteButton;
    // The debouncing listener drops a second click that arrives before the first has finished
    // dispatching, so a double tap calls deleteAccount() once.
    deleteButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.deleteAccount();
      }
    });
    target.distanceBar = Utils.findRequiredViewAsType(source, R.id.distance_bar, "field 'distanceBar'", RangeBar.class);
    target.ageRangeBar = Utils.findRequiredViewAsType(source, R.id.age_range_bar, "field 'ageRangeBar'", RangeBar.class);
    target.distanceText = Utils.findRequiredViewAsType(source, R.id.distance_text, "field 'distanceText'", TextView.class);
    target.ageRangeText = Utils.findRequiredViewAsType(source, R.id.age_range_text, "field 'ageRangeText'", TextView.class);
    target.interestedInRadio = Utils.findRequiredViewAsType(source, R.id.interested_in_radio, "field 'interestedInRadio'", RadioGroup.class);
    target.dateWithRadio = Utils.findRequiredViewAsType(source, R.id.date_with_radio, "field 'dateWithRadio'", RadioGroup.class);
    target.distanceUnitRadio = Utils.findRequiredViewAsType(source, R.id.dist_unit_radio, "field 'distanceUnitRadio'", RadioGroup.class);
    target.showMyAgeSwitch = Utils.findRequiredViewAsType(source, R.id.show_my_age_switch, "field 'showMyAgeSwitch'", Switch.class);
    target.showMyDistanceSwitch = Utils.findRequiredViewAsType(source, R.id.show_my_dist_switch, "field 'showMyDistanceSwitch'", Switch.class);
    target.rgLocation = Utils.findRequiredViewAsType(source, R.id.rg_location, "field 'rgLocation'", RadioGroup.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", RelativeLayout.class);
    target.appVersionText = Utils.findRequiredViewAsType(source, R.id.app_version_text, "field 'appVersionText'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.spinnerLanguage = Utils.findRequiredViewAsType(source, R.id.spinner_language, "field 'spinnerLanguage'", Spinner.class);
    // The three link texts share openGDPRLink and pass in the clicked view, so the activity must
    // tell them apart by that view.
    View tncLink = Utils.findRequiredView(source, R.id.tv_tnc, "method 'openGDPRLink'");
    this.tncView = tncLink;
    tncLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.openGDPRLink(view);
      }
    });
    View privacyLink = Utils.findRequiredView(source, R.id.tv_privacy, "method 'openGDPRLink'");
    this.privacyView = privacyLink;
    privacyLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.openGDPRLink(view);
      }
    });
    View legalLink = Utils.findRequiredView(source, R.id.tv_legal, "method 'openGDPRLink'");
    this.legalView = legalLink;
    legalLink.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.openGDPRLink(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first so this.target can be cleared before the fields are nulled.
    SettingsActivity target = this.target;
    if (target == null) {
      // A second unbind() fails here instead of dereferencing views that were already cleared.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.deleteAccountBtn = null;
    target.distanceBar = null;
    target.ageRangeBar = null;
    target.distanceText = null;
    target.ageRangeText = null;
    target.interestedInRadio = null;
    target.dateWithRadio = null;
    target.distanceUnitRadio = null;
    target.showMyAgeSwitch = null;
    target.showMyDistanceSwitch = null;
    target.rgLocation = null;
    target.progress = null;
    target.appVersionText = null;
    target.swipeRefreshLayout = null;
    target.spinnerLanguage = null;
    // Detaching the listeners drops the anonymous classes' references to the activity, so a view
    // that outlives it does not keep it alive.
    this.deleteAccountBtnView.setOnClickListener(null);
    this.deleteAccountBtnView = null;
    this.tncView.setOnClickListener(null);
    this.tncView = null;
    this.privacyView.setOnClickListener(null);
    this.privacyView = null;
    this.legalView.setOnClickListener(null);
    this.legalView = null;
  }
}
