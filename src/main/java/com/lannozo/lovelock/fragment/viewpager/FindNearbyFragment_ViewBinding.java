/*
 * Fills two view fields of FindNearbyFragment from the given layout and empties them again on
 * unbind, so the fragment must not use them after unbinding.
 */
package com.lannozo.lovelock.fragment.viewpager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lannozo.lovelock.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds the photo and the info text by id.
 */
public class FindNearbyFragment_ViewBinding implements Unbinder {
  private FindNearbyFragment target;

  @UiThread
  public FindNearbyFragment_ViewBinding(FindNearbyFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the named class.
    target.profilePhoto = Utils.findRequiredViewAsType(source, R.id.my_photo, "field 'profilePhoto'", CircleImageView.class);
    target.findPeopleInfo = Utils.findRequiredViewAsType(source, R.id.find_people_info, "field 'findPeopleInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing this.target before the fields makes a second unbind throw instead of clearing the
    // fields twice.
    FindNearbyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePhoto = null;
    target.findPeopleInfo = null;
  }
}
