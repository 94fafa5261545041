/*
 * Binds a MyProfileActivity to its layout using ButterKnife's Utils lookups. The two-argument
 * constructor finds each required view under a root view, checks its widget type and assigns it to
 * the matching activity field. It also attaches debouncing click listeners that call the
 * activity's handler methods. The view* fields keep every view that got a listener, so unbind()
 * can detach those listeners before nulling each activity field it set. Binding must follow layout
 * inflation, and unbind() may run only once.
 */
package com.lannozo.lovelock.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.lannozo.lovelock.R;
import com.lannozo.lovelock.customview.SquareFrameLayout;

import me.relex.circleindicator.CircleIndicator;

public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set by the constructor and cleared by unbind(), which treats null
   * here as a sign it already ran.
   */
  private MyProfileActivity target;

  /**
   * Each view* field holds a view that received a click listener, kept only so unbind() can remove
   * that listener again.
   */
  private View viewDobText;

  private View viewEmailText;

  private View viewPhoneText;

  private View viewPasswordText;

  private View viewInstaConnect;

  private View viewInstaDisconnect;

  private View viewInstagramUsername;

  private View viewRemoveEmailBtn;

  private View viewDobLayout;

  /**
   * Roots every lookup at the window's decor view, so the whole window is searched; calling this
   * before the content view is set makes the required lookups throw.
   */
  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileActivity_ViewBinding(final MyProfileActivity target, View source) {
    this.target = target;

    // Scratch reference reused for every view that needs both a field and a listener, or only a
    // listener.
    View view;
    // findRequiredViewAsType throws if the id is not found under source or the view has a
    // different type; the quoted string only names the field in that error message.
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", SquareFrameLayout.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'appBar'", AppBarLayout.class);
    target.collapsingToolbarLayout = Utils.findRequiredViewAsType(source, R.id.collapsing_toolbar_layout, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progress'", RelativeLayout.class);
    target.aboutMeLayout = Utils.findRequiredViewAsType(source, R.id.about_me_layout, "field 'aboutMeLayout'", TextInputLayout.class);
    target.emailLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailLayout'", TextInputLayout.class);
    target.aboutMeText = Utils.findRequiredViewAsType(source, R.id.about_me_text, "field 'aboutMeText'", TextInputEditText.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextInputEditText.class);
    // Views that are both fields and click targets are looked up once as a plain View, then
    // castView checks the type for the field, and the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.dob_text, "field 'dobText' and method 'chooseDob'");
    target.dobText = Utils.castView(view, R.id.dob_text, "field 'dobText'", TextInputEditText.class);
    viewDobText = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap on the
    // date field calls chooseDob() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseDob();
      }
    });
    // The email field doubles as a button: a tap calls registerEmail() on the activity.
    view = Utils.findRequiredView(source, R.id.email_text, "field 'emailText' and method 'registerEmail'");
    target.emailText = Utils.castView(view, R.id.email_text, "field 'emailText'", TextInputEditText.class);
    viewEmailText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.registerEmail();
      }
    });
    // Phone and password fields follow the same pattern, with their taps routed to changePhone()
    // and changePassword().
    view = Utils.findRequiredView(source, R.id.phone_text, "field 'phoneText' and method 'changePhone'");
    target.phoneText = Utils.castView(view, R.id.phone_text, "field 'phoneText'", TextInputEditText.class);
    viewPhoneText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePhone();
      }
    });
    view = Utils.findRequiredView(source, R.id.password_text, "field 'passwordText' and method 'changePassword'");
    target.passwordText = Utils.castView(view, R.id.password_text, "field 'passwordText'", TextInputEditText.class);
    viewPasswordText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePassword();
      }
    });
    target.workText = Utils.findRequiredViewAsType(source, R.id.work_text, "field 'workText'", TextInputEditText.class);
    target.schoolText = Utils.findRequiredViewAsType(source, R.id.school_text, "field 'schoolText'", TextInputEditText.class);
    // Only the RadioGroup is bound; the buttons inside it are not looked up individually here.
    target.iAmGenderRadio = Utils.findRequiredViewAsType(source, R.id.iam_gender, "field 'iAmGenderRadio'", RadioGroup.class);
    // If the layout's widget at this id is not a Button, castView throws when binding.
    view = Utils.findRequiredView(source, R.id.insta_connect, "field 'instaConnectBtn' and method 'connectToInstagram'");
    target.instaConnectBtn = Utils.castView(view, R.id.insta_connect, "field 'instaConnectBtn'", Button.class);
    viewInstaConnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.connectToInstagram();
      }
    });
    target.instaConnectProgress = Utils.findRequiredViewAsType(source, R.id.insta_connect_progress, "field 'instaConnectProgress'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.insta_disconnect, "field 'instaDisconnectBtn' and method 'disconnectFromInstagram'");
    // Cast to TextView, so the layout may use a TextView or any subclass such as a Button.
    target.instaDisconnectBtn = Utils.castView(view, R.id.insta_disconnect, "field 'instaDisconnectBtn'", TextView.class);
    viewInstaDisconnect = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.disconnectFromInstagram();
      }
    });
    target.instaPhotosLayout = Utils.findRequiredViewAsType(source, R.id.insta_photos, "field 'instaPhotosLayout'", LinearLayout.class);
    // The Instagram username text is also a click target and calls openInstagramProfile().
    view = Utils.findRequiredView(source, R.id.instagram_username, "field 'instagramUsername' and method 'openInstagramProfile'");
    target.instagramUsername = Utils.castView(view, R.id.instagram_username, "field 'instagramUsername'", TextView.class);
    viewInstagramUsername = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openInstagramProfile();
      }
    });
    target.dummyLayout = Utils.findRequiredViewAsType(source, R.id.dummy_layout, "field 'dummyLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.remove_email_btn, "field 'removeEmailBtn' and method 'removeEmail'");
    // The remove-email control must be an ImageButton in the layout for this cast to pass.
    target.removeEmailBtn = Utils.castView(view, R.id.remove_email_btn, "field 'removeEmailBtn'", ImageButton.class);
    viewRemoveEmailBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeEmail();
      }
    });
    // The recording, playback and progress widgets from here on are bound as fields only; no
    // listener is set on them in this class.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.btnRecord = Utils.findRequiredViewAsType(source, R.id.btn_record, "field 'btnRecord'", Button.class);
    target.chronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'chronometer'", Chronometer.class);
    // The layout must hold ExoPlayer's PlayerControlView, or a subclass, at this id.
    target.playerControlView = Utils.findRequiredViewAsType(source, R.id.player_control_view, "field 'playerControlView'", PlayerControlView.class);
    target.btnDiscard = Utils.findRequiredViewAsType(source, R.id.btn_discard, "field 'btnDiscard'", Button.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btnSave'", Button.class);
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", ImageButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.phone_layout, "field 'phoneLayout'", TextInputLayout.class);
    // The date-of-birth layout gets no field, only a listener. Together with the listener on
    // dobText, tapping either the field or its surrounding layout calls chooseDob().
    view = Utils.findRequiredView(source, R.id.dob_layout, "method 'chooseDob'");
    viewDobLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.chooseDob();
      }
    });
  }

  /**
   * Copies target into a local and nulls the field before clearing, so a repeated call fails fast
   * with IllegalStateException. It then nulls every activity field the constructor assigned.
   */
  @Override
  @CallSuper
  public void unbind() {
    MyProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.indicator = null;
    target.viewPager = null;
    target.recyclerView = null;
    target.frame = null;
    target.appBar = null;
    target.collapsingToolbarLayout = null;
    target.toolbar = null;
    target.progress = null;
    target.aboutMeLayout = null;
    target.emailLayout = null;
    target.aboutMeText = null;
    target.nameText = null;
    target.dobText = null;
    target.emailText = null;
    target.phoneText = null;
    target.passwordText = null;
    target.workText = null;
    target.schoolText = null;
    target.iAmGenderRadio = null;
    target.instaConnectBtn = null;
    target.instaConnectProgress = null;
    target.instaDisconnectBtn = null;
    target.instaPhotosLayout = null;
    target.instagramUsername = null;
    target.dummyLayout = null;
    target.removeEmailBtn = null;
    target.swipeRefreshLayout = null;
    target.btnRecord = null;
    target.chronometer = null;
    target.playerControlView = null;
    target.btnDiscard = null;
    target.btnSave = null;
    target.btnDelete = null;
    target.progressBar = null;
    target.phoneLayout = null;

    // Removing each listener stops later taps from calling into the activity once unbound; the
    // stored views are then released.
    viewDobText.setOnClickListener(null);
    viewDobText = null;
    viewEmailText.setOnClickListener(null);
    viewEmailText = null;
    viewPhoneText.setOnClickListener(null);
    viewPhoneText = null;
    viewPasswordText.setOnClickListener(null);
    viewPasswordText = null;
    viewInstaConnect.setOnClickListener(null);
    viewInstaConnect = null;
    viewInstaDisconnect.setOnClickListener(null);
    viewInstaDisconnect = null;
    viewInstagramUsername.setOnClickListener(null);
    viewInstagramUsername = null;
    viewRemoveEmailBtn.setOnClickListener(null);
    viewRemoveEmailBtn = null;
    viewDobLayout.setOnClickListener(null);
    viewDobLayout = null;
  }
}
